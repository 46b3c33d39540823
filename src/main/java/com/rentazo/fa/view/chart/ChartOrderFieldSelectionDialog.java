/*
 * Modeless dialog for choosing and ordering table columns, with an Available list, a Selected
 * list, buttons to move items between them, and buttons to shift a selected item up or down. The
 * constructor fills Available with every column, moves the ones already shown into Selected in
 * their current order, then builds and shows the window. OK passes the Selected list, top to
 * bottom, to the UpdateColumnSelectionListener and closes. Cancel only closes, so the table stays
 * as it was. Both lists hold the same COLUMN objects, and every move relies on removeElement
 * matching them by equality.
 */
package com.rentazo.fa.view.chart;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.chart.ChartOrderTabularTableModel.COLUMN;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

@SuppressWarnings("serial")
public class ChartOrderFieldSelectionDialog extends JDialog {
	
	ChartOrderDetailView.UpdateColumnSelectionListener columnListener;
	
	JLabel sourceFieldsLabel = new JLabel("Available");
	JLabel selectedFieldsLabel = new JLabel("Selected");
	
	DefaultListModel selectedListModel = new DefaultListModel();
	DefaultListModel sourceListModel = new DefaultListModel();
	
	JList sourceList = new JList(sourceListModel);
	JList selectedList = new JList(selectedListModel);
	
	JButton addButton,removeButton,upButton,downButton,okButton,cancelButton;
	
	public ChartOrderFieldSelectionDialog(Window parent, List<COLUMN> selectedItems, List<COLUMN> allItems, ChartOrderDetailView.UpdateColumnSelectionListener columnListener){
		super(parent);
		okButton  = new JButton(new OkButtonAction());
		cancelButton = new JButton(new CancelButtonAction());
		
		if (allItems != null) {
			for (ChartOrderTabularTableModel.COLUMN item : allItems) {
				sourceListModel.addElement(item);
			}
		}
		if(selectedItems != null){
			for (ChartOrderTabularTableModel.COLUMN item : selectedItems) {
				selectedListModel.addElement(item);
				// Removing by equality keeps a column that is already shown from appearing in both
				// lists.
				sourceListModel.removeElement(item);
			}
		}
		this.columnListener = columnListener;
		init(parent);
	}
	
	private void init(Window window){
	
		// isEnabled is overridden rather than set, so the state is computed from the list models
		// each time it is queried; Add counts as enabled while Available has entries.
		addButton = new JButton(new AddAction()) {
			@Override
			public boolean isEnabled() {
				return !sourceListModel.isEmpty();
			}
		};
		removeButton = new JButton(new RemoveAction()) {
			@Override
			public boolean isEnabled() {
				return !selectedListModel.isEmpty();
			}
		};
		// Up and Down only require a non-empty Selected list here, because their actions check the
		// selected index themselves.
		upButton = new JButton(new MoveUpAction()) {
			@Override
			public boolean isEnabled() {
				return !selectedListModel.isEmpty();
			}
		};
		
		downButton = new JButton(new MoveDownAction()) {
			@Override
			public boolean isEnabled() {
				return !selectedListModel.isEmpty();
			}
		};

		JScrollPane nonSelectedScroll = new JScrollPane(sourceList);
		JScrollPane selectedScroll = new JScrollPane(selectedList);
		
		// Three columns (Available, button stack, Selected) and five rows: labels, lists, Up/Down
		// bar, separator, OK/Cancel. Only the list row grows, and the column group keeps both
		// lists the same width.
		FormLayout layout = new FormLayout("100dlu,p,100dlu", "p,fill:p:g,p,p,p");
		layout.setColumnGroups(new int[][] { { 1, 3 }});
		
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		ButtonStackBuilder buttonStack = new ButtonStackBuilder();
		buttonStack.addGlue();
		buttonStack.addFixed(addButton);
		buttonStack.addRelatedGap();
		buttonStack.addFixed(removeButton);
		buttonStack.addGlue();
		
		ButtonBarBuilder buttonBar = ButtonBarBuilder.createLeftToRightBuilder();
		buttonBar.addGlue();
		buttonBar.addFixed(upButton);
		buttonBar.addRelatedGap();
		buttonBar.addFixed(downButton);
		buttonBar.addGlue();
		
		ButtonBarBuilder okCancelButtonBar = ButtonBarBuilder.createLeftToRightBuilder();
		okCancelButtonBar.addGlue();
		okCancelButtonBar.addFixed(okButton);
		okCancelButtonBar.addRelatedGap();
		okCancelButtonBar.addFixed(cancelButton);
		
		// row advances on the last add of each row, so the next components land on the next layout
		// row.
		int row = 1;
		
		builder.add(sourceFieldsLabel, cc.rc(row, 1));
		builder.add(selectedFieldsLabel, cc.rc(row++, 3));
		
		builder.add(nonSelectedScroll, cc.rc(row, 1));
        builder.add(buttonStack.getPanel(), cc.rc(row, 2));
		builder.add(selectedScroll, cc.rc(row++, 3));
		
		builder.add(buttonBar.getPanel(), cc.rc(row++, 3));
		
		builder.add(new JSeparator(), cc.rcw(row++, 1, 3));
		builder.add(okCancelButtonBar.getPanel(), cc.rcw(row++, 1, 3));
		
		add(builder.getPanel(), BorderLayout.CENTER);
		
		pack();
		// Taken after pack, so the dialog cannot be shrunk below the size its contents need.
		setMinimumSize(getSize());
		setLocationRelativeTo(window);
		// Shown from the constructor, and since the dialog is modeless, the constructor returns at
		// once and the caller gets its result only through columnListener.
		setVisible(true);
	}
	
	class AddAction extends AbstractAction {
		public AddAction() {
			putValue(Action.NAME, ">>");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Chosen items go to the end of Selected in their Available order; with nothing chosen
			// the array is empty and nothing changes.
			Object[] selection = sourceList.getSelectedValues();
			for (Object item : selection) {
				selectedListModel.addElement(item);
			}
			for (Object item : selection) {
				sourceListModel.removeElement(item);
			}
		}
	}
	
	class RemoveAction extends AbstractAction {
		public RemoveAction() {
			putValue(Action.NAME, "<<");
		}
		
		public void actionPerformed(ActionEvent e) {
			Object[] selection = selectedList.getSelectedValues();
			for (Object item : selection) {
				// Returned items are appended to the end of Available rather than put back at
				// their earlier position.
				sourceListModel.addElement(item);
			}
			for (Object item : selection) {
				selectedListModel.removeElement(item);
			}
		}
	}
	
	class MoveUpAction extends AbstractAction {
		public MoveUpAction() {
			putValue(Action.NAME, "UP");
		}
		
		public void actionPerformed(ActionEvent e) {
			// getSelectedIndex gives the first chosen row, so with several rows chosen only that
			// one moves; -1 (no selection) and 0 (already at the top) do nothing. Example: index 2
			// is removed, reinserted at 1, and the selection follows it.
			int index = selectedList.getSelectedIndex();
			if (index > 0) {
				Object item = selectedListModel.getElementAt(index);
				selectedListModel.removeElementAt(index);
				selectedListModel.insertElementAt(item, index - 1);
				selectedList.setSelectedIndex(index - 1);
				selectedList.ensureIndexIsVisible(index - 1);
			}
		}
	}
	
	class MoveDownAction extends AbstractAction {
		public MoveDownAction() {
			putValue(Action.NAME, "DOWN");
		}
		
		public void actionPerformed(ActionEvent e) {
			int index = selectedList.getSelectedIndex();
			// Guards against both no selection and the last row: with 4 items, index 3 stays put
			// while index 1 moves to 2.
			if (index >= 0 && index < (selectedListModel.size() - 1)) {
				Object item = selectedListModel.getElementAt(index);
				selectedListModel.removeElementAt(index);
				selectedListModel.insertElementAt(item, index + 1);
				selectedList.setSelectedIndex(index + 1);
				selectedList.ensureIndexIsVisible(index + 1);
			}
		}
	}
	class CancelButtonAction extends AbstractAction {
		public CancelButtonAction() {
			putValue(Action.NAME, "CANCEL");
		}
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
	
	class OkButtonAction extends AbstractAction {
		public OkButtonAction() {
			putValue(Action.NAME, "OK");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Copies Selected from top to bottom, which becomes the new column order; an empty
			// list is passed on as is.
			List<COLUMN> selection = new ArrayList<COLUMN>();
			int size = selectedListModel.size();
			for (int index = 0; index < size; index++) {
				COLUMN item = (COLUMN)selectedListModel.get(index);
				selection.add(item);
			}
			// Without a listener the choice is dropped, but the dialog still closes.
			if(columnListener != null){
				columnListener.updateColumns(selection);
			}
			dispose();
		}
	}
	
}
