/*
 * Shows a column filter panel as a popup drawn on a JLayer's glass pane just below a table column
 * header, with a drop shadow and a highlighted outline around header and panel together. A caller
 * installs the UI on a layer, hands over the panel with setColumnFilterSelect, then places it with
 * setColumnBounds, which also builds the outline polygon used both for painting and for mouse
 * hit-testing. A click outside the outline closes the popup at once; leaving it starts a
 * one-second timer that closes it, and coming back in stops that timer. OK passes the panel's
 * predicates to the data provider, while cancel and timed close only discard the panel.
 */
package com.rentazo.fa.view.ui;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.ColumnFilterSelect;
import com.rentazo.fa.view.tm.filter.ColumnsFilterableTable;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

import org.jdesktop.swingx.graphics.ShadowRenderer;

/**
 * The Class FilterLayerUI which is the layer that shows a column filter popup below a column header.
 */
public class FilterLayerUI extends LayerUI<JComponent> implements ActionListener, PropertyChangeListener {
	/**
	 * Set by installUI; every method that touches the glass pane assumes installUI has already
	 * run.
	 */
	JLayer<JPanel> layer;
	/**
	 * Replaced in setColumnBounds by the panel's preferred width and the computed height.
	 */
	Dimension dialogSize = new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(200));
	int ten = ScaleUtil.deriveSize(10);
	/**
	 * Holds the bounds last passed to setColumnBounds, including any leftward shift applied there.
	 */
	Rectangle colBounds = new Rectangle(ten, ten, ten, ten);
	ColumnFilterSelect columnFilterSelect = null;

	/**
	 * Null while no popup is open; doClose clears it, and processMouseEvent ignores every event
	 * while it is null.
	 */
	Polygon outline = null;
	private ColumnFilterDataProvider filterDataProvider;

	// shadow...
	private final ShadowRenderer shadow = new ShadowRenderer();
	/**
	 * Built from the panel's size on the first paint of an open popup and kept until doClose
	 * clears it.
	 */
	private BufferedImage shadowImage;
	private BufferedImage panelImage;

	// closes the popup shortly after the mouse leaves it
	private final Timer disArmTimer = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent e) {
			doCloseCancel();

		}
	});

	/**
	 * Instantiates a new filter layer ui.
	 * 
	 * @param filterDataProvider
	 *            the filter data provider
	 */
	public FilterLayerUI(final ColumnFilterDataProvider filterDataProvider) {
		this.filterDataProvider = filterDataProvider;
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		if (layer != null) {
			final JPanel glassPanel = layer.getGlassPane();
			if (glassPanel != null) {
				glassPanel.setVisible(false);
				glassPanel.removeAll();
			}
			// Runs only if installUI has set the layer; the glass pane is hidden and emptied first
			// so no filter panel stays on screen.
			super.uninstallUI(layer);
		}

		filterDataProvider = null;
	}

	/**
	 * Install ui.
	 * 
	 * @param c
	 *            the layer component
	 */
	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
		// The raw cast assumes this UI is only installed on a JLayer whose glass pane is a JPanel,
		// as the field's type needs.
		layer = (JLayer) c;

		// A null layout lets setColumnBounds place the panel by absolute location and size.
		layer.getGlassPane().setLayout(null);
		layer.getGlassPane().setVisible(true);

	}

	/**
	 * Set a ColumnFilterSelect JPanel.
	 * 
	 * @param columnFilterSelect
	 *            the new column filter select
	 */
	public void setColumnFilterSelect(final ColumnFilterSelect columnFilterSelect) {
		final ColumnFilterSelect oldSelect = this.columnFilterSelect;
		this.columnFilterSelect = columnFilterSelect;
		// Clears any previous panel so at most one filter panel sits on the glass pane.
		layer.getGlassPane().removeAll();
		if (columnFilterSelect != null) {
			layer.getGlassPane().add(columnFilterSelect.getComponent());
			// Registers for the OK and cancel commands handled in actionPerformed and for the
			// close property handled in propertyChange.
			columnFilterSelect.setActionListener(this);
			columnFilterSelect.addPropertyChangeListener(this);
		}
		else {
			// de-register from the old one if it is there
			if (oldSelect != null) {
				oldSelect.removeActionListener(this);
				oldSelect.removePropertyChangeListener(this);
			}
		}
		layer.repaint();
	}

	/**
	 * Top-left corner of the panel in layer coordinates, where paint draws the shadow and panel
	 * images.
	 */
	int locX = 0;
	int locY = 0;

	/**
	 * Set the bounds of the ColumnFilterSelect layer
	 * 
	 * @param colBounds
	 *            the bounds of the column that is filtered
	 * @return false if there is not enough room below the column to show the filter
	 */
	public boolean setColumnBounds(Rectangle colBounds) {

		Container container = null;

		// For a filterable table the viewport of its scroll pane is found, so the popup starts at
		// the scroll pane's top and avoids a visible vertical scroll bar.
		if (this.filterDataProvider instanceof ColumnsFilterableTable) {
			container = findViewport(((ColumnsFilterableTable) this.filterDataProvider).getParentContainer());
		}

		int scrollPaneOffsetX = 0;
		if (container instanceof JViewport) {
			final JViewport vPort = (JViewport) container;
			JScrollPane scroll = (JScrollPane) vPort.getParent();

			if (scroll.getVerticalScrollBar().isVisible()) {
				scrollPaneOffsetX = scroll.getVerticalScrollBar().getWidth();
			}

			final Point scrollLoc = SwingUtilities.convertPoint(scroll, 0, 0, layer);
			// The passed rectangle itself is changed here and later in x, so the caller sees the
			// adjusted bounds.
			colBounds.y = scrollLoc.y;
		}

		// For a 600-pixel layer and a header at y 100 with height 20 this is 480, which passes the
		// scaled 150 minimum and is then capped at the scaled 250.
		final int availHeight = layer.getHeight() - (colBounds.y + colBounds.height);
		if (availHeight < ScaleUtil.deriveSize(150)) {
			return false;
		}

		final int maxHeight = Math.min(availHeight, ScaleUtil.deriveSize(250));

		final int height = maxHeight;

		// Requires setColumnFilterSelect to have been called with a non-null panel first.
		final int width = columnFilterSelect.getPreferredWidth();

		dialogSize = new Dimension(width, height);

		columnFilterSelect.setSize(dialogSize);

		// update the outline with a Polygon representation of the drawn shape
		outline = new Polygon();
		// Traced from the header's upper left, down its right side, around the panel and back, so
		// the one shape covers header and panel.
		outline.addPoint(colBounds.x, colBounds.y); // upper left
		outline.addPoint(colBounds.x + colBounds.width, colBounds.y); // upper right
		outline.addPoint(colBounds.x + colBounds.width, colBounds.y + colBounds.height); // lower right

		int rightEdgeX = colBounds.x + dialogSize.width;
		final int layerWidth = layer.getWidth() - scrollPaneOffsetX;

		// With x 300, panel width 200 and usable width 450, the right edge 500 is over by 50, so
		// the panel spans 250 to 450 and colBounds.x becomes 250.
		if (rightEdgeX > layerWidth) {
			final int leftOffsetX = rightEdgeX - layerWidth;
			rightEdgeX = layerWidth;
			final int leftEdgeX = colBounds.x - leftOffsetX;
			outline.addPoint(rightEdgeX, colBounds.y + colBounds.height); // shifted right
			outline.addPoint(rightEdgeX, colBounds.y + colBounds.height + dialogSize.height);
			outline.addPoint(leftEdgeX, colBounds.y + colBounds.height + dialogSize.height);
			outline.addPoint(leftEdgeX, colBounds.y + colBounds.height);
			outline.addPoint(colBounds.x, colBounds.y + colBounds.height); // shifted left
			outline.addPoint(colBounds.x, colBounds.y); // closing
			// Shifting x only after the outline is built keeps the outline's header part at the
			// real column while the panel moves left.
			colBounds.x -= leftOffsetX;
		}
		else {
			outline.addPoint(colBounds.x + dialogSize.width, colBounds.y + colBounds.height); // lower right
			outline.addPoint(colBounds.x + dialogSize.width, colBounds.y + colBounds.height + dialogSize.height);
			outline.addPoint(colBounds.x, colBounds.y + colBounds.height + dialogSize.height);
			outline.addPoint(colBounds.x, colBounds.y); // closing
		}
		// now move the dialog below the header
		locX = colBounds.x;
		locY = colBounds.y + colBounds.height;
		this.colBounds = colBounds;

		// Absolute placement works because installUI set a null layout on the glass pane.
		columnFilterSelect.setLocation(colBounds.x, colBounds.y + colBounds.height);

		return true;
	}

	/**
	 * Find scroll pane.
	 * 
	 * @param container
	 *            the container
	 * 
	 * @return the j scroll pane
	 */
	static JScrollPane findScrollPane(final Container container) {

		// Walks up the parent chain until a JScrollPane is found and returns null at the top; the
		// argument must not be null.
		if (container instanceof JScrollPane) {

			return ((JScrollPane) container);
		}

		final Container pContainer = container.getParent();

		if (pContainer == null) {

			return null;
		}

		return findScrollPane(pContainer);
	}

	/**
	 * Find viewport.
	 * 
	 * @param container
	 *            the container
	 * 
	 * @return the j viewport
	 */
	static JViewport findViewport(final Container container) {

		// Like findScrollPane but stops at a JViewport; for a TableTMPanel it checks the parent of
		// its table component, and if that is no viewport the search goes on upward from the
		// panel.
		if (container instanceof JViewport) {
			return ((JViewport) container);
		}
		else if (container instanceof TableTMPanel) {
			final TableTMPanel tablePanel = ((TableTMPanel) container);
			final Container childContainer = tablePanel.getTreeTableView().getTableComponent().getParent();
			if (childContainer instanceof JViewport) {
				return ((JViewport) childContainer);
			}
		}

		final Container pContainer = container.getParent();

		if (pContainer == null) {

			return null;
		}

		return findViewport(pContainer);
	}

	/**
	 * Paint.
	 * 
	 * @param g
	 *            the graphics
	 * @param c
	 *            the layer component
	 */
	@Override
	public void paint(final Graphics g, final JComponent c) {
		super.paint(g, c);

		if ((columnFilterSelect != null) && (outline != null)) {
			// The panel is printed into a new image on each paint so its current state shows,
			// while the shadow is reused.
			panelImage = createImage(columnFilterSelect.getComponent());

			if (shadowImage == null) {
				shadowImage = createShadow(columnFilterSelect.getComponent());

			}

			// The shadow is drawn first so the panel image covers it.
			g.drawImage(shadowImage, locX, locY, null);
			g.drawImage(panelImage, locX, locY, null);

			final Color oldColor = g.getColor();

			// The outline is drawn last, over both images, in the highlight color, and the
			// previous color is restored.
			g.setColor(ViewDefaults.getHilightBackgroundColor());
			g.drawPolygon(outline);
			g.setColor(oldColor);
		}
	}

	/**
	 * Handles the OK and Cancel actions of the column filter select.
	 * 
	 * @param e
	 *            the e
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {

		// The predicates are read before closing and sent to the provider with the panel's field
		// before the panel is disposed, so the panel must still be set when OK fires.
		if (e.getActionCommand().equals("ok.action")) {
			final ImmutableList<FieldPredicate> fdList =
				columnFilterSelect.getFilterList();

			doClose();

			filterDataProvider.appendColumnFieldPredicates(columnFilterSelect.getColumnFieldProvider().getField(),
				fdList);

			disposeColumnFilterSelect();
		}
		else if (e.getActionCommand().equals("cancel.action")) {
			doCloseCancel();
		}
	}

	private void disposeColumnFilterSelect() {
		// Leaves columnFilterSelect null so paint stops drawing it.
		if (this.columnFilterSelect != null) {
			this.columnFilterSelect.dispose();
		}
		this.columnFilterSelect = null;
	}

	/**
	 * Do close cancel.
	 */
	public void doCloseCancel() {
		doClose();
		disposeColumnFilterSelect();
	}

	private void doClose() {
		// Stopping a pending timer keeps it from firing a second close; clearing outline also
		// turns off mouse handling.
		if (disArmTimer.isRunning()) {
			disArmTimer.stop();
		}
		layer.getGlassPane().removeAll();
		outline = null;
		shadowImage = null;
		panelImage = null;
		layer.repaint();
	}

	/**
	 * Process mouse event.
	 * 
	 * @param e
	 *            the e
	 * @param layer
	 *            the layer
	 */
	@Override
	protected void processMouseEvent(final MouseEvent e, final JLayer<? extends JComponent> layer) {
		super.processMouseEvent(e, layer);

		if (outline == null) {
			return;
		}

		// Relative to the layer and null when the pointer is outside it, which is treated as
		// outside the outline.
		final Point mp = layer.getMousePosition();

		// A click anywhere outside header and panel cancels the filter.
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			if (mp != null) {
				if (!outline.contains(mp)) {
					doCloseCancel();
				}
			}
			else {
				doCloseCancel();
			}
		}
		else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			// Leaving to a point outside the outline arms the close timer instead of closing at
			// once.
			if (mp != null) {
				if (!outline.contains(mp)) {
					disArmTimer.setRepeats(false);
					disArmTimer.start();
				}
			}
			else {
				disArmTimer.setRepeats(false);
				disArmTimer.start();
			}

		}
		else if (e.getID() == MouseEvent.MOUSE_ENTERED) {
			// Coming back inside the outline before the timer fires keeps the popup open.
			if ((mp != null) && outline.contains(mp) && disArmTimer.isRunning()) {
				disArmTimer.stop();
			}
		}
	}

	/**
	 * Blurs a white rectangle of the panel's size, so the shadow follows the panel's bounds, not
	 * its content; sizes of zero or less become 1 so the image has positive dimensions.
	 */
	private BufferedImage createShadow(final JPanel panel) {

		int width = panel.getWidth();
		int height = panel.getHeight();

		if (width <= 0) {
			width = 1;
		}
		if (height <= 0) {
			height = 1;
		}

		final BufferedImage blankImage = GraphicUtil.createCompatibleImage(width, height);
		final Graphics2D g2 = blankImage.createGraphics();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, blankImage.getWidth(), blankImage.getHeight());
		g2.dispose();

		return shadow.createShadow(blankImage);
	}

	/**
	 * Uses print to render the panel and its children into an off-screen image of the panel's
	 * size, clamped to at least 1 by 1.
	 */
	private BufferedImage createImage(final JPanel panel) {
		int width = panel.getWidth();
		int height = panel.getHeight();

		if (width <= 0) {
			width = 1;
		}
		if (height <= 0) {
			height = 1;
		}

		final BufferedImage image = GraphicUtil.createCompatibleImage(width, height);
		final Graphics2D g2 = image.createGraphics();
		panel.print(g2);
		g2.dispose();

		return image;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// On the close property this only unregisters from the panel; no popup state is cleared
		// here.
		if (evt.getPropertyName().equals("cfs.do.close")) {
			((ColumnFilterSelect) evt.getSource()).removePropertyChangeListener(this);
		}
	}
}
