/*
 * Keeps an order filter behind a toolbar button: a set of order statuses and one leg choice,
 * edited in a dialog and stored in layout settings. A click or the Edit menu item opens a dialog
 * built fresh each time, whose check boxes and radio buttons start from the current fields. Apply
 * or Close copies the dialog state back into statusFilter and selectedLegFilter and passes the
 * button to the model. saveLayout and loadLayout write and read those two fields and the button
 * text, under keys formed from a layout name plus fixed suffixes.
 */
package com.rentazo.fa.view.oe.mls;

import static com.rentazo.fa.view.oe.mls.MLSChildOrderView.IN_STATUS;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.mls.MLSChildOrderView.ACO_STATUS;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class MLSLinkedPropertyButton extends LinkedPropertyButton implements ItemListener {
	
	public final static String FILTER_BUTTON_LID = ".filterButton";
	public final static String FILTER_BUTTON_COUNT_LID = ".filterButtonCount";
	/**
	 * Suffixes appended to the name given to saveLayout and loadLayout, so one SettingsData can
	 * hold several buttons' filters; for example the name "orders" gives the key
	 * "orders.statusFilter".
	 */
	private final static String STATUS_FILTER_LID = ".statusFilter";
	private final static String LEG_FILTER_LID = ".legFilter";
	private final static String FILTER_BUTTON_NAME = ".filterButtonName";
	
	/**
	 * Each label becomes both a map key and a radio-button text, and selectedLegFilter stores the
	 * chosen label by its text, so saved layouts match only while these labels stay the same.
	 */
	String[] legFilter = { "All Legs", "Lead Only", "Balance Only" };
	
	/**
	 * Starts with every status in IN_STATUS and is replaced as a whole by Apply, Close and
	 * loadLayout.
	 */
	Set<ACO_STATUS> statusFilter = new HashSet<ACO_STATUS>(IN_STATUS.values());
	String selectedLegFilter = "All Legs";
	
	
	public MLSLinkedPropertyButton(ToolBar toolBar, AbstractPropertyModel model, boolean showLinkedIcon) {
		super(toolBar, model, showLinkedIcon);
	}
	
	/**
	 * Unlike the three-argument constructor, this one hides the linked label and sets the default
	 * text "Filter", which is also the fallback text in loadLayout.
	 */
	public MLSLinkedPropertyButton(ToolBar toolBar, AbstractPropertyModel model) {
		super(toolBar, model);
		linkedLabel.setVisible(false);
		this.setText("Filter");
	}
	
	
	/**
	 * Every branch leaves the button selected; the dialog opens only when the button has empty
	 * text and was not already selected.
	 */
	public void actionPerformed(ActionEvent e) {
		if (this.isEmptyText() && !this.isSelected()) {
			setButtonSelected(true);
			setEditModeShowFilterDialog(e, true, true);
		} else if (this.isSelected()) {
			setButtonSelected(true);
		} else
			setButtonSelected(true);
	}
	
	public void itemStateChanged(ItemEvent e) {
		
	}
	
	
	private void setEditModeShowFilterDialog(final ActionEvent e, final boolean editMode, final boolean showDialog) {
		Object sourceObject = e.getSource();
		// The dialog is placed at the source button's top-left screen corner, so nothing opens
		// when the event comes from another kind of component.
		if (sourceObject instanceof JButton) {
			JButton button = (JButton) sourceObject;
			Point mousePoint = button.getLocationOnScreen();
			ShowSelectOrderStatusFilter(mousePoint);
		}
		
		return;
	}

	
	/**
	 * Shows the order status and leg filter dialog at the given screen point.
	 * 
	 * @param mousePoint 
	 */
	
	@SuppressWarnings("serial")
	private void ShowSelectOrderStatusFilter(Point mousePoint) {

		// Creates one new check box per status on each call; ImmutableMap keeps insertion order,
		// so the boxes appear in this order, three per row because of the panel's wrap 3.
		final ImmutableMap<ACO_STATUS,JCheckBox> CB_STATUS = new ImmutableMap.Builder<ACO_STATUS,JCheckBox>() // 
		.put(ACO_STATUS.NEW, new JCheckBox(ACO_STATUS.NEW.toString()))
		.put(ACO_STATUS.PARTIALLY_FILLED, new JCheckBox(ACO_STATUS.PARTIALLY_FILLED.toString()))
		.put(ACO_STATUS.FILLED, new JCheckBox(ACO_STATUS.FILLED.toString()))
		.put(ACO_STATUS.DONE_FOR_DAY, new JCheckBox(ACO_STATUS.DONE_FOR_DAY.toString()))
		.put(ACO_STATUS.CANCELED, new JCheckBox(ACO_STATUS.CANCELED.toString()))
		.put(ACO_STATUS.REPLACED, new JCheckBox(ACO_STATUS.REPLACED.toString()))
		.put(ACO_STATUS.PENDING_CANCEL, new JCheckBox(ACO_STATUS.PENDING_CANCEL.toString()))
		.put(ACO_STATUS.STOPPED, new JCheckBox(ACO_STATUS.STOPPED.toString()))
		.put(ACO_STATUS.REJECTED, new JCheckBox(ACO_STATUS.REJECTED.toString()))
		.put(ACO_STATUS.SUSPENDED, new JCheckBox(ACO_STATUS.SUSPENDED.toString()))
		.put(ACO_STATUS.PENDING_NEW, new JCheckBox(ACO_STATUS.PENDING_NEW.toString()))
		.put(ACO_STATUS.CALCULATED, new JCheckBox(ACO_STATUS.CALCULATED.toString()))
		.put(ACO_STATUS.EXPIRED, new JCheckBox(ACO_STATUS.EXPIRED.toString()))
		.put(ACO_STATUS.ACCEPTED_FOR_BIDDING, new JCheckBox(ACO_STATUS.ACCEPTED_FOR_BIDDING.toString()))
		.put(ACO_STATUS.PENDING_REPLACE, new JCheckBox(ACO_STATUS.PENDING_REPLACE.toString()))
		.build();
		
		// Keyed by the labels from legFilter, so applyLegFilterSelection can take the chosen label
		// straight from the selected button's text.
		final ImmutableMap<String,JRadioButton> LEG_FILTER = new ImmutableMap.Builder<String,JRadioButton>() // 
		.put(legFilter[0], new JRadioButton(legFilter[0]))
		.put(legFilter[1], new JRadioButton(legFilter[1]))
		.put(legFilter[2], new JRadioButton(legFilter[2]))
		.build();
		
		// The dialog is created modeless, so setVisible at the end returns at once and the fields
		// change only later, when Apply or Close runs.
		final JDialog dialog = new JDialog();
		dialog.setTitle("Filter : " + this.getText());
		dialog.setIconImages(ImageUtil.getProgramIcons());
		dialog.setLayout(new MigLayout("insets 3 3 3 3, fill"));
		
		//set any previous selected
		for (ACO_STATUS status : statusFilter) {
			JCheckBox statusCB = CB_STATUS.get(status);
			statusCB.setSelected(true);
		}
		
		JPanel panel = new JPanel(new MigLayout("insets 5 10 0 10, wrap 3"));
		panel.setBorder(ViewUtil.getTitleBorder("Order Status"));
		for (JCheckBox checkBox : CB_STATUS.values()) {
			panel.add(checkBox);
		}

		JButton close = new JButton("Close");
		// Close commits the dialog the same way as Apply and then disposes it; closing the window
		// from its frame instead leaves statusFilter and selectedLegFilter unchanged.
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyLegFilterSelection(LEG_FILTER);
				applyStatusFilterSelection(CB_STATUS);
				AbstractPropertyModel model = getModel();
				if (model != null) {
					model.setButton(MLSLinkedPropertyButton.this, true);
				}
				
				dialog.dispose();
			}
		});
		
		JButton apply = new JButton("Apply");
		// Commits without closing: leg first, then statuses, then the model, if one is set,
		// receives this button; the dialog stays open for further edits.
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyLegFilterSelection(LEG_FILTER);
				applyStatusFilterSelection(CB_STATUS);
				AbstractPropertyModel model = getModel();
				if (model != null) {
					model.setButton(MLSLinkedPropertyButton.this, true);
				}
				
			}
		});
		
		JButton selectAll = new JButton("All");
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAllStatus(CB_STATUS);
			}
		});
		
		JButton unSelectAll = new JButton("None");
		unSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAllStatusSelection(CB_STATUS);
			}
		});

		JButton openOrders = new JButton("Open");
		openOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// These 8 statuses and the 7 in the Completed preset together cover all 15 check
				// boxes with no overlap. A preset changes only the boxes until Apply or Close
				// runs.
				ImmutableList<ACO_STATUS> statuses = new ImmutableList.Builder<ACO_STATUS>()
				.add(ACO_STATUS.NEW)
				.add(ACO_STATUS.PARTIALLY_FILLED)
				.add(ACO_STATUS.REPLACED)
				.add(ACO_STATUS.PENDING_CANCEL)
				.add(ACO_STATUS.PENDING_NEW)
				.add(ACO_STATUS.CALCULATED)
				.add(ACO_STATUS.ACCEPTED_FOR_BIDDING)
				.add(ACO_STATUS.PENDING_REPLACE)
				.build();
				// Clearing first is needed because the list overload of applyStatusFilterSelection
				// only checks boxes and never unchecks them.
				clearAllStatusSelection(CB_STATUS);
				applyStatusFilterSelection(statuses, CB_STATUS);
				dialog.repaint();
				
			}
		});
		
		JButton filledOrders = new JButton("Completed");
		filledOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImmutableList<ACO_STATUS> statuses = new ImmutableList.Builder<ACO_STATUS>()
				.add(ACO_STATUS.FILLED)
				.add(ACO_STATUS.DONE_FOR_DAY)
				.add(ACO_STATUS.CANCELED)
				.add(ACO_STATUS.STOPPED)
				.add(ACO_STATUS.REJECTED)
				.add(ACO_STATUS.SUSPENDED)
				.add(ACO_STATUS.EXPIRED)
				.build();
				clearAllStatusSelection(CB_STATUS);
				applyStatusFilterSelection(statuses, CB_STATUS);
				dialog.repaint();
			}
		});
			
			
		
		JPanel legsPanel = new JPanel(new MigLayout("wrap 3"));
		legsPanel.setBorder(ViewUtil.getTitleBorder("Legs"));
		ButtonGroup buttonGroup = new ButtonGroup();
		// The ButtonGroup keeps at most one leg checked; if selectedLegFilter matches no label,
		// none starts checked.
		for (JRadioButton checkBox : LEG_FILTER.values()) {
			buttonGroup.add(checkBox);
			legsPanel.add(checkBox);
			checkBox.setSelected(checkBox.getText().equals(selectedLegFilter));
		}
		
		JPanel buttonPanel1 = new JPanel(new MigLayout("insets 0"));
		buttonPanel1.add(selectAll);
		buttonPanel1.add(unSelectAll);
		buttonPanel1.add(openOrders);
		buttonPanel1.add(filledOrders);
		panel.add(buttonPanel1, "gaptop 10, span 3");
		panel.setVisible(true);
		
		JPanel buttonPanel = new JPanel(new MigLayout("insets 0"));
		buttonPanel.add(close, "right");
		buttonPanel.add(apply);
		
		dialog.add(panel, "wrap");
		dialog.add(legsPanel, "wrap, grow, spanx");
		dialog.add(buttonPanel, "right");
		dialog.pack();
		dialog.setLocation(mousePoint);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		
	}

	protected void setSelectedLegFilter(String legFilter) {
		this.selectedLegFilter = legFilter;
		
	}

	/**
	 * Takes the first checked radio button's text as the new leg filter; when none is checked, the
	 * previous value is kept.
	 */
	protected void applyLegFilterSelection(ImmutableMap<String, JRadioButton> lEG_FILTER) {
		for (Map.Entry<String,JRadioButton> entry : lEG_FILTER.entrySet()) {
			JRadioButton legFilterCB = entry.getValue();
			if (legFilterCB.isSelected()) {
				setSelectedLegFilter(legFilterCB.getText());
				break;
			}		

		}
		
	}
	
	/**
	 * Checks the boxes for listed statuses and leaves the others as they are, so it adds to the
	 * current checks; for example, with NEW already checked and the list holding FILLED, both end
	 * up checked.
	 */
	private void applyStatusFilterSelection(List<ACO_STATUS> statuses, ImmutableMap<ACO_STATUS,JCheckBox> CB_STATUS) {
		for (Map.Entry<ACO_STATUS,JCheckBox> entry : CB_STATUS.entrySet()) {
			JCheckBox statusCB = entry.getValue();
			ACO_STATUS status = entry.getKey();
			if (statuses.contains(status)) {
				statusCB.setSelected(true);
			}
		}		
	}

	/**
	 * Replaces the whole filter with the checked statuses, so unchecked ones are removed, and with
	 * nothing checked the filter becomes empty.
	 */
	private void applyStatusFilterSelection(ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS) {
		
		List<ACO_STATUS> savedStatuses = new ArrayList<ACO_STATUS>();
		for (Map.Entry<ACO_STATUS,JCheckBox> entry : CB_STATUS.entrySet()) {
			JCheckBox statusCB = entry.getValue();
			if (statusCB.isSelected())
				savedStatuses.add(entry.getKey());
		}
		this.statusFilter.clear();
		this.statusFilter.addAll(savedStatuses);
	}


	private void selectAllStatus(ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS) {
		for (JCheckBox checkBox : CB_STATUS.values()) {
			checkBox.setSelected(true);
		}
	}


	/**
	 * Used by None and before each preset; it changes only the boxes, not statusFilter.
	 */
	private void clearAllStatusSelection(ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS) {
		for (JCheckBox checkBox : CB_STATUS.values()) {
			checkBox.setSelected(false);
		}
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {
		layout.put(name + LEG_FILTER_LID, selectedLegFilter);
		// Writes each status as its value() number preceded by a comma, so values 3 and 5 give
		// ",3,5"; the order follows the HashSet, and an empty filter gives an empty string.
		StringBuilder statusString = new StringBuilder();
		for (ACO_STATUS status : statusFilter) {
			statusString.append(",");
			statusString.append(status.value());
		}
		layout.put(name + STATUS_FILTER_LID, statusString.toString());
		layout.put(name + FILTER_BUTTON_NAME, this.getText());
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {
		String statusString = layout.get(name + STATUS_FILTER_LID);
		String legFilter = layout.get(name + LEG_FILTER_LID);
		// The text falls back to "Filter" when no name was saved; a missing leg entry keeps the
		// current leg choice.
		String buttonName = layout.get(name + FILTER_BUTTON_NAME, "Filter");
		this.setText(buttonName);
		if (legFilter != null)
			this.selectedLegFilter = legFilter;
		
		statusFilter.clear();
		// A missing or empty status entry loads as every status in IN_STATUS, so a filter saved
		// with nothing selected comes back as all statuses.
		if (statusString != null && statusString.length() > 0) {
			
			List<ACO_STATUS> savedStatuses = new ArrayList<ACO_STATUS>();
			 String[] statusValues = statusString.split(",");
			for (String statusValue : statusValues) {
				// Skips the empty piece produced by saveLayout's leading comma, so ",3,5" splits
				// into "", "3" and "5"; a non-numeric piece makes Long.valueOf throw
				// NumberFormatException.
				if (statusValue != null && statusValue.trim().length() > 0) {
					Long value = Long.valueOf(statusValue.trim());
					if (value != null) {
						savedStatuses.add(IN_STATUS.get(value));
					}
				}
			}
			statusFilter.addAll(savedStatuses);
		} else {
			statusFilter.addAll(IN_STATUS.values());
		}
	}
	
	
	/**
	 * Builds the popup menu with delete, rename and edit entries.
	 */
	protected JPopupMenu buildPopupMenu(JPopupMenu inMenu) {
		// When given a menu, the entries are appended after a separator so they follow the
		// caller's items; when given null, a new menu is made.
		if (inMenu == null) {
			inMenu = new JPopupMenu();
		} else
			inMenu.addSeparator();
		
		//-- remove/disconnect;
		JMenuItem removeMI = new JMenuItem("Delete");
		removeMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButton();
			}
		});
		inMenu.add(removeMI);
		
		JMenuItem newMI = new JMenuItem("Rename");
		newMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rename selects the button and switches it to edit mode without opening the
				// dialog.
				setButtonSelected(true);
				setEditMode(true);
			}
		});
		inMenu.add(newMI);
		
		JMenuItem editMI = new JMenuItem("Edit");
		editMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Edit opens the same dialog at the inherited button field's screen location and
				// does nothing when that field is null.
				if (button != null) {
					Point mousePoint = button.getLocationOnScreen();
					ShowSelectOrderStatusFilter(mousePoint);
				}
			}
		});
		inMenu.add(editMI);
		
		return inMenu;
	}
	
	
	

}
