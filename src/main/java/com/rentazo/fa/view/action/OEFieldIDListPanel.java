/*
 * Shows a sorted, labelled, scrollable list of FieldID items in an OEDNDList and lets callers
 * read, move, reorder, add and remove entries. The constructor stores the array, lays out the
 * panel, then setItems sorts the array and installs a fresh DefaultComboBoxModel with a renderer
 * that paints required PermissibleFieldID entries red. moveSelectedItems moves the selection from
 * one such panel to another, and reorderItem shifts the selected block up or down by an offset.
 * itemsArray holds only the array last given to setItems, which resetItems and getDataArray use.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.PermissibleFieldID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEDNDList;
import com.rentazo.fa.view.qw.FieldSelection;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class OEFieldIDListPanel extends JPanel implements FieldSelection, ComponentListener, KeyListener {
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
			.getResourceLocationIdentifier());
	protected static final String BUTTON_TEXT = theStringBundle.getString("FIDListView_Select_Accounts");
	protected static Font viewFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(9));
	protected JPanel itemsPanel = new JPanel();
	protected JLabel itemsLabel = new JLabel();

	protected JScrollPane scrollPane = new JScrollPane();
	protected OEDNDList itemList = new OEDNDList();
	protected JButton doubleClickButton;
	/**
	 * Array last passed to setItems, sorted in place there; the list model is built from it but
	 * adding or removing list entries does not change this array.
	 */
	protected FieldID[] itemsArray;

	protected JWindow jwExample = new JWindow();

	private String displayName = "";

	public OEFieldIDListPanel(String name, FieldID[] items) {
		setName(name);
		itemsArray = items;
		initComponents();
		setVisible(true);
	}

	public OEFieldIDListPanel(String name, List<? extends FieldID> items) {
		// Copies the list into a FieldID array of its size and delegates, so the caller's list is
		// neither sorted nor kept.
		this(name, items.toArray(new FieldID[items.size()]));
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Puts the label above the scrolled list, then fills the list from itemsArray and gives the
	 * list this panel's name.
	 */
	public void initComponents() {
		try {
			setLayout(new BorderLayout());
			scrollPane.getViewport().add(itemList);

			itemsPanel.setLayout(new BorderLayout());			
			itemsPanel.add(itemsLabel, BorderLayout.NORTH);
			itemsPanel.add(scrollPane, BorderLayout.CENTER);

			add(itemsPanel, BorderLayout.CENTER);

			setItems(itemsArray);
			addComponentNames();
		}
		catch (Exception e) {
		}
	}

	public void addComponentNames() {
		itemList.setName(super.getName());
	}

	public FieldID[] getDataArray() {
		return itemsArray;
	}

	/**
	 * Arrays.sort reorders the caller's array in place by FieldID natural ordering, so all
	 * elements must be mutually Comparable; every call installs a new model, so list data
	 * listeners on the previous model no longer receive events.
	 */
	public void setItems(FieldID[] items) {
		Arrays.sort(items);
		itemsArray = items;
		itemList.setModel(new DefaultComboBoxModel(itemsArray));
		itemList.setCellRenderer(new DefaultListCellRenderer() {
			// Holds the colour from LAFSettings.getLabelFgColor, fetched on the first
			// PermissibleFieldID cell and reused afterwards for entries that are not required.
			Color defaultBg = null;
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Only PermissibleFieldID values get a foreground here; other values keep the
				// colours the default renderer set.
				if(value instanceof PermissibleFieldID){					
					if (defaultBg == null)
						defaultBg = LAFSettings.getLabelFgColor();
					if (((PermissibleFieldID) value).isRequired())
						comp.setForeground(Color.red);
					else
						comp.setForeground(defaultBg);
				}	
				return comp;
			}
		});
	}

	public void resetItems() {
		// Rebuilds the list from the array last given to setItems, so entries added, removed or
		// reordered since then are replaced by that array's sorted contents.
		setItems(itemsArray);
	}

	public void moveSelectedItems(OEFieldIDListPanel toPanel) {
		Vector<FieldID> items = getSelectedValues();
		// The target receives the items before they are removed from this list, both in selection
		// order.
		toPanel.addItems(items);
		removeItems(items);
	}

	public void addItems(List<? extends FieldID> fieldIDs) {
		for (FieldID field : fieldIDs) {
			itemList.addElement(field);
		}
	}

	public void removeItems(List<? extends FieldID> fieldIDs) {
		for (FieldID field : fieldIDs) {
			itemList.removeElement(field);
		}
	}

	public void removeAllItems() {
		// getItems returns a new list, so removing entries from the model does not disturb the
		// loop over it.
		removeItems(getItems());
	}

	protected void moveItem(JList toList, JList fromList) {
		ListModel toListModel = toList.getModel();
		ListModel frListModel = fromList.getModel();

		// Works only when both lists use DefaultComboBoxModel; otherwise nothing moves. Selected
		// values are appended to the end of the target and removed from the source.
		if (toListModel instanceof DefaultComboBoxModel && frListModel instanceof DefaultComboBoxModel) {
			Object[] objects = fromList.getSelectedValuesList().toArray();

			for (int index = 0; index < objects.length; index++) {
				((DefaultComboBoxModel) toListModel).addElement(objects[index]);
				((DefaultComboBoxModel) frListModel).removeElement(objects[index]);
			}
		}
	}

	public void setListVisibleRowCount(int rows) {
		if (itemList != null) {
			itemList.setVisibleRowCount(rows);
		}
	}

	protected void reorderSelectedItems(int offset) {
		reorderItem(itemList, offset);
	}

	/**
	 * Removes the selected values, then reinserts them as one block starting at the first selected
	 * index plus offset. Example: entries at 2 and 3 with offset -1 give anchor 1, lead 2; both
	 * are removed and reinserted at 1 and 2, and 1..2 is reselected.
	 */
	protected void reorderItem(JList list, int offset) {

		ListModel lm = list.getModel();

		if (lm instanceof DefaultComboBoxModel) {
			int leastIndex = list.getMinSelectionIndex();
			Object[] objects = list.getSelectedValuesList().toArray();
			int anchor = leastIndex + offset;
			// A negative anchor, such as a block starting at index 0 moved by -1, leaves the list
			// untouched.
			if (anchor >= 0) {
				int lead = anchor + objects.length - 1;

				for (int index = 0; index < objects.length; index++) {
					((DefaultComboBoxModel) lm).removeElement(objects[index]);
				}

				for (int index = 0; index < objects.length; index++) {
					Object obj = objects[index];
					if (obj != null) {
						try {
							((DefaultComboBoxModel) lm).insertElementAt(objects[index], leastIndex + offset + index);
						}
						catch (ArrayIndexOutOfBoundsException aioobe) {
							((DefaultComboBoxModel) lm).addElement(objects[index]);
						}
					}
				}

				list.setSelectionInterval(anchor, lead);
				// Scrolls to the edge of the block that faces the direction of movement.
				if (offset > 0) {
					list.ensureIndexIsVisible(lead);
				}
				else {
					list.ensureIndexIsVisible(anchor);
				}
			}
		}
	}

	public void jlShownListMouseClicked(MouseEvent e) {
	}

	public void jlHiddenListMouseClicked(MouseEvent e) {
	}

	public String getPanelViewID() {
		// The same name the constructor gave the panel and addComponentNames gave the list.
		return super.getName();
	}

	public Vector<FieldID> getSelectedValues() {

		// Builds a new Vector in list order, skipping any selected value that is not a FieldID.
		Object[] selectedFieldArray = itemList.getSelectedValuesList().toArray();
		Vector<FieldID> selectedFields = new Vector<FieldID>();
		for (Object item : selectedFieldArray) {
			if (item instanceof FieldID) {
				selectedFields.addElement((FieldID) item);
			}
		}

		return selectedFields;
	}

	public List<FieldID> getItems() {
		// Reads the current model rather than itemsArray, skipping elements that are not FieldID.
		ListModel model = itemList.getModel();
		List<FieldID> items = new ArrayList<FieldID>();
		for (int i = 0; i < model.getSize(); i++) {
			Object element = model.getElementAt(i);
			if (element instanceof FieldID) {
				items.add((FieldID) element);
			}
		}
		return items;
	}

	public void setDoubleClickButton(JButton button) {
		doubleClickButton = button;
		// Each call adds one more DoubleClickMouseListener; listeners from earlier calls stay on
		// the list.
		itemList.addMouseListener(new DoubleClickMouseListener(button));
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}

	
	public void addItemDataListener(ListDataListener l) {
		if (itemList!=null) {
			// The listener goes on the model that is current now; setItems and resetItems install
			// a new model, so it must be registered again after them.
			itemList.getModel().addListDataListener(l);			
		}
	}
}
