/*
 * A basket table for one order slice. It builds its columns from the "sliceFields" list, never
 * allows new entries, and stores its layout under the id "s". A popup on the inner table offers a
 * single execute item that is enabled only while rows are selected; it passes the explorer's
 * selected slice node to its execute-selected call. Editability is decided per column from the
 * slicing state and the column's attribute domain.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.view.NPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;

/**
 * Table used to display and input information in a basket order slice.
 */
public class SliceTable
		extends BasketTable {
	/**
	 * Created per instance so getMouseListener can return it; the constructor registers it on the
	 * inner table.
	 */
	protected final SliceMouseListener sliceMouseListener = new SliceMouseListener();

	/**
	 * The BasketExplorerView associated with this table
	 */
	protected BasketExplorerView basketExplorerView;

	protected MenuActionListener menuListener = new MenuActionListener();
	/**
	 * Shared by all instances and loaded once by the static block when the class is initialized.
	 */
	protected static BasketTableField defaultFields[];
	protected JMenuItem executeMI;

	/**
	 * Constructs SliceTable object.
	 *
	 * @param basketExplorerView The BasketExplorerView that the table is associated with
	 * @param basketData         The BasketData object associated with the slice.
	 */
  public SliceTable(BasketExplorerView basketExplorerView, BasketData basketData) {
		super(basketData);

		this.basketExplorerView = basketExplorerView;

		// Order matters: fields are set, then the saved layout is loaded, then columns are added,
		// and the popup is built before the mouse listener can show it.
		setDefaultFields(OEBasketFieldList.getTableFields("sliceFields"));
		loadDefaultLayout();
		addDefaultColumnsAndRows();

		createPopupMenu();
		BasketNTable table = getTable();
		table.addMouseListener(getMouseListener());
		table.setName("table.slice");
	}

	protected void addDefaultColumnsAndRows() {
		BasketTableModel model = getModel();
		model.addColumns(defaultFields);
		// Runs after the columns are added so the row-number column width is set against the final
		// column set.
		reSetRowNumColumnWidth();
	}

	protected NPopupMenu tablePopupMenu;

	protected void createPopupMenu() {
		tablePopupMenu = new NPopupMenu();
		tablePopupMenu.setFont(menuFont);
		executeMI = new JMenuItem(EXECUTE_STRING);
		executeMI.setFont(menuFont);
		executeMI.addActionListener(menuListener);
		tablePopupMenu.add(executeMI);
	}

	protected MouseListener getMouseListener() {
		return sliceMouseListener;
	}

	public boolean isEditable(OEBasketAttributeDataID columnID) {
		boolean editable = true;

		// In a sliced basket, ORDER_SIDE gives false; in an unsliced basket every column stays
		// editable unless the domain check below applies.
		if (basketData.isSliced() &&
						(BasketConstants.SYMBOL.equals(columnID) ||
										BasketConstants.ORDER_SIDE.equals(columnID) ||
										BasketConstants.FILLED_QUANTITY.equals(columnID) ||
										BasketConstants.ACCOUNT.equals(columnID) ||
										BasketConstants.ACCT_SHORT.equals(columnID))) {
			editable = false;
		}

		// Applies whether or not the basket is sliced, so a column whose attribute domain is 2 is
		// never editable.
		if (columnID.getAttributeDomain() == 2) {
			editable = false;
		}

		return editable;
	}

	public boolean canAddEntries() {
		return false;
	}

	static {
		defaultFields = OEBasketFieldList.getTableFields("sliceFields");
	}

	class MenuActionListener implements ActionListener {
		public MenuActionListener() {
		}

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();

			// The menu item's action command defaults to its text, so this matches only while the
			// label is unchanged.
			if (EXECUTE_STRING.equals(command)) {
				SliceBasketEntryTreeNode currentNode =
						( SliceBasketEntryTreeNode ) basketExplorerView.getCurrentSelectedNode();
				basketExplorerView.executeSelectedItemsSlice(currentNode);
			}
		}
	}

	class SliceMouseListener extends MouseAdapter {
		/**
		 * Invoked when a mouse button has been pressed on a component.
		 */
		public void mousePressed(MouseEvent me) {
			showPopup(me);
		}

		/**
		 * Checked on release as well as on press because the popup trigger comes from a different
		 * one of these events on different platforms.
		 */
		public void mouseReleased(MouseEvent me) {
			showPopup(me);
		}

		private void showPopup(MouseEvent me) {
			if (me.isPopupTrigger()) {
				if (tablePopupMenu != null) {
					int selectedCount = getSelectedCount();

					// With nothing selected the menu still opens, but its execute item is
					// disabled.
					boolean enable = selectedCount > 0;

					executeMI.setEnabled(enable);

					tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		}
	}

	/**
	 * @return Table layout will be per slice
	 */
	public String getTableLayoutID() {
		return "s";
	}
}
