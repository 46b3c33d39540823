/*
 * A JTree over an AccountModel that helps with drag-and-drop. While a drag hovers on a node, a
 * one-second timer expands that node, and a leaf account under the drop point is painted with a
 * highlight bar. The dropLocation listener keeps hoverPath and the timer in step. refreshTree
 * reloads the model while reopening rows that were expanded before.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.data.AccountModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class AccountManageTree extends JTree {

	private static final long serialVersionUID = 8924727275129101452L;
	
	private final Timer hoverTimer;
	
	private TreePath hoverPath;

	public AccountManageTree(AccountModel accountModel) {
		super(accountModel);
		// Three clicks are needed to expand or collapse, so a double click does not toggle a node.
		setToggleClickCount(3);
		putClientProperty("JTree.lineStyle", "Angled");

		// The timer fires once per hover, one second after the drop target last changed.
		this.hoverTimer = new Timer(1000, e -> toggleHoverPathExpanded());
		
		this.hoverTimer.setRepeats(false);
		addPropertyChangeListener(
				"dropLocation", 
				e -> onDropLocationChanged());
	}
	
	private void onDropLocationChanged() {
		JTree.DropLocation dropLocation = this.getDropLocation();
		TreePath nextHoverPath = null;
		
		// A child index of -1 means the drop is onto a node rather than between nodes, and only
		// then is a hover target tracked.
		if (dropLocation != null && dropLocation.getChildIndex() == -1) {
			nextHoverPath = dropLocation.getPath();
			if (nextHoverPath == null) {
				Point dropPoint = dropLocation.getDropPoint();
				if (dropPoint != null) {
					nextHoverPath = getClosestPathForLocation(dropPoint.x, dropPoint.y);
				}
			}
		}
		
		// Paths are compared by reference; the timer restarts only when the target changes and
		// stops when the drag leaves every node.
		if (nextHoverPath != hoverPath) {
			this.hoverPath = nextHoverPath;
			if (hoverPath != null) {
				this.hoverTimer.restart();
			}
			else {
				this.hoverTimer.stop();
			}
		}
		
		repaint();
	}
	
	private void toggleHoverPathExpanded() {
		// Hovering over the visible root does nothing.
		if (hoverPath == null || isRootPath(hoverPath)) {
			return;
		}
		
		if (!isExpanded(hoverPath)) {
			expandPath(hoverPath);
		}
	}
	
	private boolean isRootPath(TreePath path) {
		return isRootVisible() && getRowForPath(path) == 0;
	}

	public void refreshTree(DefaultTreeModel treeModel) {
		// find the expanded rows and redo them
		int rowCount = this.getRowCount();
		int expandedCount = 0;
		// Rows are recorded by index before the reload and replayed in ascending order afterwards.
		int[] expandedRows = new int[rowCount];

		for (int i = 0; i < rowCount; i++) {
			if (isExpanded(i)) {
				expandedRows[expandedCount++] = i;
			}
		}

		if (treeModel instanceof AccountModel) {
			AccountModel model = (AccountModel) treeModel;
			model.refreshAccountsReceived();
		}
		else {
			treeModel.reload();
		}

		// and now expand the rows we expanded previously
		for (int i = 0; i < expandedCount; i++) {
			expandRow(expandedRows[i]);
		}
	}

	/**
	 * The tree always stretches to the viewport width, so the drop highlight spans the full row.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		JTree.DropLocation dropLocation = getDropLocation();
		
		if (dropLocation == null || dropLocation.getChildIndex() != -1) {
			return;
		}
		
		TreePath path = dropLocation.getPath();
		if (path == null) {
			Point dropPoint = dropLocation.getDropPoint();
			if (dropPoint != null) {
				path = getClosestPathForLocation(dropPoint.x, dropPoint.y);
			}
		}
		
		if (path == null) {
			return;
		}
		
		// Only non-group account nodes get the highlight.
		if (!isLeafAccountPath(path)) {
			return;
		}
		
		Rectangle bounds = getPathBounds(path);
		if (bounds == null) {
			return;
		}
		
		Graphics2D g2 = (Graphics2D) g.create();
		
		Color focus = LAFSettings.getFocusColor();
		// The focus color at alpha 75 out of 255 fills the row, then a brighter 2-pixel line marks
		// its bottom edge.
		Color fill = new Color(focus.getRed(), focus.getGreen(), focus.getBlue(), 75);
		g2.setColor(fill);
		g2.fillRect(0, bounds.y, getWidth(), bounds.height);
		
		g2.setColor(focus.brighter());
		g2.fillRect(0, bounds.y + bounds.height, getWidth(), 2);
		
		g2.dispose();
	}
	
	private boolean isLeafAccountPath(TreePath path) {
		Object value = path.getLastPathComponent();
		if (!(value instanceof AccountNode)) {
			return false;
		}
		
		return !((AccountNode) value).isGroup();
	}
}
