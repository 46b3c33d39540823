package com.rentazo.fa.view.tm.supervisor;

import com.rentazo.fa.resources.OrderEntryBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.supervisor.menu.action.SuperFieldsAction;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Handles all mouse interaction for the super column header.
 * 
 */
public class SuperColumnMouseListener extends MouseAdapter {
	private static final ResourceHandler STRINGS = Resource.getResource(OrderEntryBundle.class);
	private final SuperComponent superComponent;
	private static final String DELETE_COL_MENU = STRINGS.getString("menu.label.hide.column");
	private final JTable table;

	public SuperColumnMouseListener(final SuperComponent superComponent) {
		this.superComponent = superComponent;
		table = this.superComponent.getTableComponent();
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		// Focus moves to the table on every press, even when no popup opens.
		table.requestFocus();

		// The popup is checked on both press and release because platforms differ on which of the
		// two events Swing reports as the popup trigger.
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		table.requestFocus();

		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	private void showPopup(final MouseEvent mouseEvent) {
		final Component sourceComponent = mouseEvent.getComponent();
		// A popup needs a source component to convert the event's coordinates, so none is shown
		// without one.
		if (sourceComponent == null) {
			return;
		}

		// get the mouse event relative to the table, not to the resizable column header
		final MouseEvent me = SwingUtilities.convertMouseEvent(
				sourceComponent, mouseEvent, table);

		final Point point = me.getPoint();
		final int colIndex = table.columnAtPoint(point);
		// columnAtPoint returns -1 when the point lies outside every column. No menu is offered in
		// that case.
		if (colIndex < 0) {
			return;
		}

		final NPopupMenu popup = new NPopupMenu();
		appendStandardPopupMenu(popup, colIndex, table);

		final Rectangle rect = table.getVisibleRect();
		int x = point.x;
		// y is taken relative to the visible rows, as the converted point already holds the scroll.
		int y = point.y - rect.y;
		// A point outside the visible area is shifted by the viewport offset. For example, with
		// rect.y = 200 and y = -15, the menu opens at y = 185.
		if (!rect.contains(x, y)) {
			y += rect.y;
		}
		// The release goes to the menu, so the drag or resize this press began is ended here.
		table.getTableHeader().setDraggedColumn(null);
		table.getTableHeader().setResizingColumn(null);
		popup.show(table, x, y, false);
	}

	/**
	 * Walks the view hierarchy starting at the specified container until it finds a SupervisorView.
	 * 
	 * @param container
	 * @return the enclosing SupervisorView, or null if there is none
	 */
	static SupervisorView findParentView(Container container) {
		// This walks up the parents recursively. It returns null at the top of the hierarchy when
		// no SupervisorView is found.
		if (container == null) {
			return null;
		}

		if (container instanceof SupervisorView) {
			return (SupervisorView) container;
		}

		final Container parent = container.getParent();
		return findParentView(parent);
	}

	private NPopupMenu appendStandardPopupMenu(final NPopupMenu popup, final int columnIndex, final JTable table) {
		// Column delete
		final JMenuItem deleteColMenuItem = new JMenuItem(DELETE_COL_MENU);
		deleteColMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The column index is captured when the popup is built. If columns move before the
				// click, the index removes whatever column is then at that position.
				superComponent.removeColumn(columnIndex);
			}
		});
		popup.add(deleteColMenuItem);

		// same as the main menu, goes to this window
		final SupervisorView superView = findParentView(table.getParent());
		final SuperFieldsAction action = new SuperFieldsAction();
		action.putValue(Action.NAME, "Select Fields...");
		final NTBMenuItem insertColumn = new NTBMenuItem();
		insertColumn.setAction(action);
		insertColumn.setParentView(superView);
		popup.add(insertColumn);
		
		FieldFormatMenu formattingMI = new FieldFormatMenu(superComponent, false);
		popup.add(formattingMI);

		return popup;
	}

}
