package com.rentazo.fa.view.toolbar;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXPanel;

/**
 * Manages the shelves of the menu, the overflow shelf and the supporting menu elements.
 */
public class ShelfContainer implements PropertyChangeListener {

	public static final String HIDDEN = "Hidden";

	public static final String SHOW_BUTTON_TEXT = "show.button.text";
	public static final String SHOW_TITLES = "show.titles";
	public static final String SHELF_NUM = "shelf.num";
	public static final String SHELF_NAME = "shelf.name";
	public static final String SHELF_ENABLED = "shelf.enabled";
	public static final String SHELF_PINNED = "shelf.pinned";
	public static final String SHELF_CAN_MOVE = "shelf.can.move";
	public static final String SHELF_EDIT_TITLE = "shelf.can.edit.title";
	public static final String TM_SHELF_LID = "tm.toolbar";
	public static final String SHOW_LINKED_ORDERS = "show.linked.orders";

	private static float RESIZE_MIN = 0.1f;

	private static float RESIZE_MAX = 1.0f;

	private static int RESIZE_DURATION = 250;

	private final List<ShelfPanel> shelves = Lists.newArrayList();

	private final JXPanel fContainerActual;

	private final JLayer<JComponent> fComponent;

	/**
	 * No gaps or insets, so shelves sit edge to edge from the left.
	 */
	private final MigLayout mig = new MigLayout("ltr, gapx 0:0:0, gapy 0:0:0, insets 0 0 0 0, left", "", "");

	private ShelfProperties shelfProperties;

	private ShelfContainerLayerUI wrapperUI;

	private ShelfOverflow overflowShelf;

	private boolean showButtonText = true;

	private final Animator animator = createAnimator();

	private final AtomicBoolean collapsed = new AtomicBoolean(false);

	private float resize = RESIZE_MAX;

	private boolean showTitles = true;

	private boolean showProperties = true;

	private boolean primaryContainerFull = false;

	public ShelfContainer() {
		// Shelf properties are shown by default.
		this(true);
	}

	public ShelfContainer(boolean aProperties) {
		showProperties = aProperties;
		fContainerActual = createMainPanel();
		fComponent = installComponentWrapper(fContainerActual);
		fComponent.addComponentListener(new ResizeListener());

		// Created after the main panel because it takes that panel and shares its layout.
		overflowShelf = new ShelfOverflow(fContainerActual, mig);
	}

	/**
	 * Wrap the main panel with a JLayer whose UI paints the dragged image and the drop outline and tracks the mouse
	 * entering and leaving the container.
	 *
	 * @param aComponent
	 *            The panel to wrap
	 * @return The panel wrapped in a JLayer
	 */
	private JLayer<JComponent> installComponentWrapper(JComponent aComponent) {
		JLayer<JComponent> wrapper = new JLayer<JComponent>(aComponent);
		wrapperUI = new ShelfContainerLayerUI();

		wrapper.setUI(wrapperUI);
		return wrapper;

	}

	/**
	 * This is the primary container for all the content in the Menu - ie. the MigLayout used here is the one that gets
	 * resized. The shelf properties are created here when they are to be shown.
	 *
	 * @return The panel on the inside as described above.
	 */
	private JXPanel createMainPanel() {

		if (showProperties) {
			shelfProperties = new ShelfProperties();
		}

		final JXPanel panel = new JXPanel(mig);
		panel.setOpaque(false);

		return panel;
	}

	/**
	 * List of all the managed shelves
	 *
	 * @return list of managed shelves
	 */
	public List<ShelfPanel> getShelves() {
		// A snapshot, so callers cannot change the order, and later changes do not show in it.
		return ImmutableList.copyOf(shelves);
	}

	public boolean getShowTitles() {
		return showTitles;
	}

	public void setMenuSize(Dimension aMenuSize) {
		if (shelfProperties != null) {
			this.shelfProperties.setSize(aMenuSize);
		}
	}

	public void setShowTitles(boolean aShowTitles) {
		if (aShowTitles != showTitles) {
			showTitles = aShowTitles;
			for (ShelfPanel menu : shelves) {
				menu.setTitleVisible(showTitles);
			}

			if (shelves.size() > 0) {
				if (shelfProperties != null) {
					Dimension d = shelves.get(0).getComponent().getPreferredSize();
					// The width is derived from the first shelf's height. Example: a height of 40
					// gives 22 x 40.
					setMenuSize(new Dimension(d.height / 2 + 2, d.height));
				}
			}
		}
	}

	/**
	 * Lays the shelves out again when the size of the component changes, otherwise only repaints.
	 */
	private class ResizeListener extends ComponentAdapter {

		/**
		 * Both start at 0, so the first non-zero size always triggers a layout.
		 */
		int lastResizeWidth = 0;

		int lastResizeHeight = 0;

		@Override
		public void componentResized(ComponentEvent e) {

			Dimension d = fComponent.getSize();

			boolean widthChanged = false;
			boolean heightChanged = false;

			if (d.width != lastResizeWidth) {
				lastResizeWidth = d.width;
				widthChanged = true;
			}
			if (d.height != lastResizeHeight) {
				lastResizeHeight = d.height;
				heightChanged = true;
			}

			if (!widthChanged && !heightChanged) {
				fComponent.repaint();
			} else {
				doLayout();
			}
		}

	}

	private void doLayout() {

		// The layout is not rebuilt while the overflow shelf is animating.
		if (overflowShelf.isAnimating()) {
			return;
		}

		// Read before the overflow shelf is emptied, so its layout can be reset after the rebuild.
		boolean wasArmed = overflowShelf.isArmed();

		// A snapshot is needed because addShelfPanel adds each shelf back to shelves, which is
		// cleared next. The order is kept.
		List<ShelfPanel> copy = ImmutableList.copyOf(shelves);
		shelves.clear();
		fContainerActual.removeAll();
		overflowShelf.removeAll();

		primaryContainerFull = false;

		if (shelfProperties != null) {// null when the properties are not shown
			// Added first so the properties component sits at the left of the row.
			fContainerActual.add(shelfProperties.getComponent(), "gapright 3, y 0");
		}

		for (ShelfPanel m : copy) {
			addShelfPanel(m);
		}

		fContainerActual.revalidate();
		if (wasArmed) {
			overflowShelf.resetLayout();
		}
	}

	/**
	 * Add the next shelf to the internal grid. If we reach the width of the containing panel add it to the overflow
	 * shelf instead
	 *
	 * @param aShelfPanel
	 *            - added to the end - not injected in the middle.
	 * @see ShelfPanel
	 */
	public void addShelfPanel(ShelfPanel aShelfPanel) {

		if (aShelfPanel == null) {
			return;
		}

		// Disabled shelves are still recorded, so they are saved and laid out again, but they are
		// placed in neither the row nor the overflow shelf.
		shelves.add(aShelfPanel);
		aShelfPanel.installDnDListener(this);

		if (!aShelfPanel.isEnabled()) {
			return;
		}

		if (!primaryContainerFull) {
			// Before the panel has a size the width is 0 and the budget is negative. The first
			// enabled shelf then overflows, and the rest follow until a resize calls doLayout.
			int totalWidth = (int) this.fContainerActual.getSize().getWidth();
			int extraWidth = overflowShelf.getComponent().getMinimumSize().width;

			totalWidth -= extraWidth + 10;
			JComponent comp = aShelfPanel.getComponent();

			fContainerActual.add(comp);
			fContainerActual.revalidate();

			// The shelf goes to overflow when the row reaches the budget or when the shelf is not
			// pinned. Example: panel 600 wide with an overflow button minimum of 40 gives a budget
			// of 550. The overflow button then takes the failed shelf's place and wraps the row.
			if ((fContainerActual.getPreferredSize().width >= totalWidth) || !aShelfPanel.isPinned()) {
				fContainerActual.remove(comp);
				fContainerActual.add(overflowShelf.getComponent(),
						"wmin min+10px, wmax min+10px, wrap, gapy 0 0, gapx 0 0");
				// This stays true until the next doLayout, so every later enabled shelf goes to
				// the overflow shelf even if it would fit.
				primaryContainerFull = true;
			}
		}

		if (primaryContainerFull) {
			overflowShelf.add(aShelfPanel);
		}

	}

	public void removeShelfPanel(ShelfPanel aShelfpanel) {
		for (ShelfPanel shelf : getShelves()) {
			// Matched by title rather than identity, and only the first match is removed.
			// Iterating a snapshot allows removal from shelves inside the loop.
			if (shelf.getTitle().equals(aShelfpanel.getTitle())) {
				shelves.remove(shelf);
				doLayout();
				fContainerActual.revalidate();
				overflowShelf.doForwardAnimation();
				break;
			}
		}
	}

	public void revalidate() {

		doLayout();

	}

	public void removeAll() {

		// Only the list is cleared. The components stay in the panel until the next doLayout.
		shelves.clear();
		primaryContainerFull = false;

	}

	public void addAll(Collection<ShelfPanel> aShelves) {
		for (ShelfPanel shelf : aShelves) {
			addShelfPanel(shelf);
			// The whole layout is rebuilt after every single add.
			doLayout();
			fContainerActual.revalidate();
		}
	}

	/**
	 * Return the shelf panel for an input title
	 *
	 * @param aTitle
	 *            - title of the panel to find
	 * @return shelf panel or null if no panel with the input title exists in the container
	 */
	public ShelfPanel getShelfPanel(String aTitle) {

		ShelfPanel returnPanel = null;
		for (ShelfPanel panel : getShelves()) {
			if (panel.getTitle().equals(aTitle)) {
				returnPanel = panel;
				break;
			}
		}

		return returnPanel;

	}

	/**
	 * Return the shelf panel titled "Hidden"
	 *
	 * @return shelf panel or null if no panel with that title exists in the container
	 */
	public ShelfPanel getHiddenShelfPanel() {
		return getShelfPanel(HIDDEN);
	}

	public JComponent getComponent() {
		return fComponent;
	}

	public JComponent getComponentActual() {
		return fContainerActual;
	}

	/**
	 * The toggle button of the overflow shelf.
	 */
	public JToggleButton getOverflowShelfComponent() {
		return overflowShelf.getComponent();

	}

	public void showOverflowShelf() {
		overflowShelf.disArm();
	}

	public void animateOverflowShelf(boolean open) {
		this.overflowShelf.getComponent().setSelected(open);
		if (open) {
			this.overflowShelf.doForwardAnimation();
		} else {
			this.overflowShelf.doReverseAnimation();
		}

	}

	public void addAnimationComponentListener(ComponentListener aListener) {
		this.overflowShelf.addAnimationListener(aListener);

	}

	public void removeAnimationComponentListener(ComponentListener aListener) {
		this.overflowShelf.removeAnimationListener(aListener);
	}

	final Timer disArmTimer = new Timer(500, new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent aEvent) {

			overflowShelf.disArm();

		}
	});

	private JComponent lastHitComponent;

	private ShiftLayoutCallback shiftPositionCallback;

	private class ShelfContainerLayerUI extends AbstractLayerUI<JComponent> {

		BufferedImage dragImage;

		Point drawLoc = new Point(0, 0);

		Rectangle outline = new Rectangle(0, 0, 0, 0);

		Color outlineColor = ColoredButtonUtil.getFocusColor();

		private boolean mouseInside = false;

		@Override
		protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
			super.paintLayer(g2, l);

			// The composite is restored after the drag image, so the outline is painted opaque
			// while the image is drawn at 60% alpha.
			Composite comp = g2.getComposite();
			Composite comb = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
			g2.setComposite(comb);

			if (dragImage != null) {
				g2.drawImage(dragImage, drawLoc.x, drawLoc.y, null);
			}

			g2.setComposite(comp);

			if ((outline != null) && (outline.width > 0) && (outline.height > 0)) {
				Color c = g2.getColor();
				g2.setColor(outlineColor);
				ColoredButtonUtil.paintFocus(g2, outlineColor, outline.x, outline.y,
						outline.width - 1, outline.height - 1, 3);
				g2.setColor(c);
			}
		}

		/**
		 * Stops the disarm timer when the mouse enters the container and starts it when the mouse leaves it.
		 */
		@Override
		protected void processMouseEvent(MouseEvent aEvent, JLayer<? extends JComponent> l) {

			if (aEvent.getID() == MouseEvent.MOUSE_ENTERED) {
				if (!mouseInside) {
					mouseInside = true;
					if (overflowShelf.isArmed() && disArmTimer.isRunning()) {
						disArmTimer.stop();
					}
				}
			} else if (aEvent.getID() == MouseEvent.MOUSE_EXITED) {
				// exit events from child components arrive while the mouse is still inside the layer
				if (l.getMousePosition() == null) {
					mouseInside = false;
					if (overflowShelf.isArmed()) {
						// Single shot. The overflow shelf disarms 500 ms after the mouse leaves,
						// unless it re-enters first.
						disArmTimer.setRepeats(false);
						disArmTimer.start();
					}
				}
			}
		}

	}

	/**
	 * Start a drag: hide the source, outline its bounds and paint the drag image at the mouse location.
	 *
	 * @param aSource
	 * @param aMouseLoc
	 * @param aOffset
	 * @param aDragPanel
	 */
	public void initDrag(Component aSource, Point aMouseLoc, Point aOffset, BufferedImage aDragPanel) {
		fComponent.setCursor(ShelfGripper.cursorMove);

		// the outline is the bounds of the source in the coordinates of the actual panel
		wrapperUI.outline = SwingUtilities.convertRectangle(aSource.getParent(), aSource.getBounds(), fContainerActual);

		// The source is hidden while its image is painted in its place. deInitDrag shows it again.
		aSource.setVisible(false);

		wrapperUI.dragImage = aDragPanel;
		// The image's top-left is the mouse minus the grab offset. Example: mouse (120,30) with
		// offset (20,10) draws at (100,20).
		wrapperUI.drawLoc = new Point(aMouseLoc.x - aOffset.x, aMouseLoc.y - aOffset.y);

	}

	/**
	 * End a drag: show the source again and clear the drag image and the outline.
	 */
	public void deInitDrag(Component aSource) {

		lastHitComponent = null;
		fComponent.setCursor(ShelfGripper.cursorDefault);
		aSource.setVisible(true);

		wrapperUI.dragImage = null;
		wrapperUI.outline = null;

		fComponent.repaint();

	}

	/**
	 * Outline the bounds of the source without hiding it or painting a drag image.
	 */
	public void initDragFocus(Component aSource, Point aMouseLoc, Point aOffset) {
		fComponent.setCursor(ShelfGripper.cursorMove);
		// the outline is the bounds of the source in the coordinates of the actual panel
		wrapperUI.outline = SwingUtilities.convertRectangle(aSource.getParent(), aSource.getBounds(), fContainerActual);

		wrapperUI.drawLoc = new Point(aMouseLoc.x - aOffset.x, aMouseLoc.y - aOffset.y);

	}

	/**
	 * Clear the outline set by initDragFocus.
	 */
	public void deInitDragFocus() {

		lastHitComponent = null;
		fComponent.setCursor(ShelfGripper.cursorDefault);

		wrapperUI.outline = null;

		fComponent.repaint();

	}

	/**
	 * Outline the shelf that the dragged one is hitting and shift the dragged shelf towards it.
	 *
	 * @param aDragShelf
	 * @param aMouseLoc
	 * @param aOffset
	 */
	public void notifyDragLocation(ShelfPanel aDragShelf, Point aMouseLoc, Point aOffset) {

		wrapperUI.drawLoc = new Point(aMouseLoc.x - aOffset.x, aMouseLoc.y - aOffset.y);
		fComponent.repaint();

		// While a shift animation runs, no new hit is tested, so the running callback is never
		// replaced by a second one on the same layout.
		if ((shiftPositionCallback != null) && shiftPositionCallback.isAnimating()) {
			return;
		}

		for (ShelfPanel m : shelves) {
			if (m.equals(aDragShelf)) {
				continue;
			}

			JComponent comp = m.getComponent();

			JComponent src = aDragShelf.getComponent();

			if (src == null) {
				continue;
			}

			if (comp == null) {
				continue;
			}

			Container parent = src.getParent();
			if (parent == null) {
				continue;
			}

			Container compParent = comp.getParent();
			if (compParent == null) {
				continue;
			}

			Rectangle rect = comp.getBounds();

			// we cannot use a simple contains(aMousePos) because the shelves we want to target could be in
			// different JPanel's from the one we are dragging
			if (!compParent.equals(parent)) {

				// Rectangles are converted only when the drag source sits directly in the actual
				// panel.
				if (parent.equals(fContainerActual)) {
					rect = SwingUtilities.convertRectangle(compParent, rect, fComponent);
				}
			}

			// we are here, so we are sharing the same JPanel for the drag source and the drop target
			else {

				if (!parent.equals(fContainerActual)) {
					// the shared JPanel is not the actual panel, so convert to the wrapper's coordinates
					rect = SwingUtilities.convertRectangle(parent, rect, fComponent);
				}
			}

			if (rect.contains(aMouseLoc)) {
				// do not flash the same shelf repeatedly while the mouse stays inside it.
				if ((lastHitComponent != null) && comp.equals(lastHitComponent)) {
					// Repeated moves inside the shelf that was last hit are ignored for as long as
					// the mouse is inside the current outline.
					if (wrapperUI.outline.contains(aMouseLoc)) {
						break;
					}
				}

				lastHitComponent = comp;

				wrapperUI.outline = rect;

				// Each hit gets a fresh callback. The previous one was already removed from the
				// layout in ShiftTimingTarget.end.
				shiftPositionCallback = new ShiftLayoutCallback(this.fContainerActual, src, comp);

				shiftPositionCallback.addTimingTarget(new ShiftTimingTarget(aDragShelf, m));
				shiftPositionCallback.doForwardAnimation();
				break;
			}
		}
	}

	private class ShiftTimingTarget extends TimingTargetAdapter {

		private final ShelfPanel dragShelf;

		private final ShelfPanel hitShelf;

		public ShiftTimingTarget(ShelfPanel aDragShelf, ShelfPanel aHitShelf) {
			dragShelf = aDragShelf;
			hitShelf = aHitShelf;
		}

		@Override
		public void end() {

			// The direction must be read before the callback is dropped and nulled, since it
			// cannot be read afterwards.
			boolean needsLayout = shiftPositionCallback.isForward();
			shiftPositionCallback.removeTimingTarget(this);
			mig.removeLayoutCallback(shiftPositionCallback);
			shiftPositionCallback = null;

			// move the dragged shelf next to the hit shelf in the shelf order
			if (needsLayout) {
				// The hit shelf's index is taken before the remove, because removing the dragged
				// shelf shifts every later index down by one.
				int shiftShelfIndex = shelves.indexOf(hitShelf);

				shelves.remove(dragShelf);

				// Example: order A,B,C,D. Dragging D (3) onto B (1) removes D and inserts at 1,
				// giving A,D,B,C. Dragging A (0) onto C (2) removes A and inserts at 2, giving
				// B,C,A,D, so the dragged shelf takes the hit shelf's place either way.
				shelves.add(shiftShelfIndex, dragShelf);
			}
		}
	}

	public ShelfMenuAbstractPanel installShelfMenu(ShelfMenuAbstractPanel aShelfMenu) {
		if (shelfProperties != null) {
			this.shelfProperties.getComponent().addActionListener(aShelfMenu);
		}
		aShelfMenu.addPropertyChangeListener(this);
		return aShelfMenu;
	}

	public void cleanup() {
	}

	public boolean isShowButtonText() {
		return showButtonText;
	}

	public void setShowButtonText(boolean aShowButtonText) {
		showButtonText = aShowButtonText;
		// Hiding button text collapses the shelves, and showing it expands them.
		setCollapsed(!aShowButtonText);
	}

	@Override
	public void propertyChange(PropertyChangeEvent aEvt) {
		if (aEvt.getPropertyName().equals(SHOW_BUTTON_TEXT)) {
			// Assumes the new value is a Boolean. A null value fails on unboxing.
			boolean showText = (Boolean) aEvt.getNewValue();
			setShowButtonText(showText);
		}
	}

	private Animator createAnimator() {
		// Forward runs from full size 1.0 down to 0.1 over 250 ms.
		Float[] resizeList = { RESIZE_MAX, RESIZE_MIN };
		KeyValues<Float> keyValues = KeyValues.create(resizeList);
		KeyFrames keyFrames = new KeyFrames(keyValues);

		// PropertySetter drives the "resize" property through getResize and setResize, so those
		// public methods must keep these names and the float type.
		Animator animator = PropertySetter.createAnimator(RESIZE_DURATION, this, "resize", keyFrames);

		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.addTarget(new AnimationHandler());
		return animator;
	}

	private void doForwardAnimation() {
		if (animator.isRunning()) {
			// A running animation resumes from its current fraction, so a change of direction
			// midway does not jump.
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			animator.setStartFraction(0.0f);
		}

		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.start();
	}

	private void doReverseAnimation() {
		if (animator.isRunning()) {
			float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		} else {
			// When idle, the reverse starts from the collapsed end, fraction 1.0.
			animator.setStartFraction(1.0f);
		}

		animator.setStartDirection(Animator.Direction.BACKWARD);
		animator.start();
	}

	private class AnimationHandler extends TimingTargetAdapter {

		public AnimationHandler() {
		}

		@Override
		public void end() {
			// Shelf sizes have changed by the end, so the row and overflow are rebuilt.
			doLayout();
			fComponent.repaint();
		}

	}

	public void setCollapsed(boolean aCollapse) {
		if (collapsed.get() != aCollapse) {
			// getAndSet returns the old value, which after the check above is always the opposite
			// of aCollapse. Collapsing runs forward, shrinking resize from 1.0 to 0.1. Expanding
			// runs backward.
			boolean hide = collapsed.getAndSet(aCollapse);
			if (!hide) {
				doForwardAnimation();
			} else {
				doReverseAnimation();
			}
		}
	}

	public boolean isCollapsed() {
		return collapsed.get();
	}

	public float getResize() {
		return resize;
	}

	public void setResize(float aResize) {
		resize = aResize;
		// Applied to every recorded shelf, including disabled and overflowed ones.
		for (ShelfPanel shelf : shelves) {
			shelf.setResize(resize);
		}
	}

	/**
	 * Drag - drop update to the existing shelves and their buttons
	 */
	public void setOrderedShelves(List<ShelfPanel> m) {
		ShelfProperties.synchronizeShelfState(m, shelves);
		doLayout();
		fComponent.repaint();
	}

	/**
	 * Layout perspective support - saving of current shape
	 *
	 */
	public void savePerspective(String aLayoutID, SettingsData aLayout) {
		// Keys have the form id.tm.toolbar.<property>[.index], for example
		// "x.tm.toolbar.shelf.name.0". savePerspective and loadPerspective must build them the
		// same way.
		String lName = aLayoutID + "." + TM_SHELF_LID;
		String showButtonTextLID = lName + "." + SHOW_BUTTON_TEXT;
		aLayout.putBoolean(showButtonTextLID, showButtonText);
		String showTitlesLID = lName + "." + SHOW_TITLES;
		aLayout.putBoolean(showTitlesLID, showTitles);
		String numShelfLID = lName + "." + SHELF_NUM;
		aLayout.putInt(numShelfLID, shelves.size());
		for (int index = 0; index < shelves.size(); index++) {
			ShelfPanel shelf = shelves.get(index);
			String shelfNameLID = lName + "." + SHELF_NAME + "." + String.valueOf(index);
			// The layout id is stored, not the title, and loading matches shelves by this id.
			aLayout.put(shelfNameLID, shelf.getLayoutId());
			String shelfEnabledLID = lName + "." + SHELF_ENABLED + "." + String.valueOf(index);
			aLayout.putBoolean(shelfEnabledLID, shelf.isEnabled());
			String shelfPinnedLID = lName + "." + SHELF_PINNED + "." + String.valueOf(index);
			aLayout.putBoolean(shelfPinnedLID, shelf.isPinned());
			String shelfCanMoveLID = lName + "." + SHELF_CAN_MOVE + "." + String.valueOf(index);
			aLayout.putBoolean(shelfCanMoveLID, shelf.isCanMove());
			String shelfEditTitleLID = lName + "." + SHELF_EDIT_TITLE + "." + String.valueOf(index);
			aLayout.putBoolean(shelfEditTitleLID, shelf.isCanEditTitle());

			Set<ShelfButton> shelfButtons = shelf.getShelfButtons();
			for (ShelfButton shelfButton : shelfButtons) {
				shelfButton.saveLayout(lName, aLayout);
			}
		}
	}

	/**
	 * Layout perspective support - serialize and render a new shape
	 *
	 */
	public void loadPerspective(String aLayoutID, SettingsData aLayout) {
		// Look up the layout properties by adding tm component layout prefix
		String lName = aLayoutID + "." + TM_SHELF_LID;

		// Check for the Show titles property
		String showTitlesLID = lName + "." + SHOW_TITLES;
		// An absent key means titles are shown.
		showTitles = aLayout.getBoolean(showTitlesLID, true);

		for (ShelfPanel m : shelves) {
			m.setTitleVisible(showTitles);
		}

		// As in setShowTitles, the menu size is changed here whether titles are shown or hidden.
		if (shelves.size() > 0) {
			Dimension d = shelves.get(0).getComponent().getPreferredSize();
			if (shelfProperties != null) {
				setMenuSize(new Dimension(d.height / 2 + 2, d.height));
			}
		}

		String showButtonTextLID = lName + "." + SHOW_BUTTON_TEXT;
		showButtonText = aLayout.getBoolean(showButtonTextLID, true);
		// This animates only if the collapsed state actually changes.
		setCollapsed(!showButtonText);

		String numShelfLID = lName + "." + SHELF_NUM;
		int numShelves = aLayout.getInt(numShelfLID, 0);

		// Insertion order keeps the saved shelf order. Flags use name plus suffix as their key,
		// next to the enabled flag under the bare name.
		LinkedHashMap<String, Boolean> shelfState = Maps.newLinkedHashMap();
		for (int index = 0; index < numShelves; index++) {
			String shelfPinnedLID = lName + "." + SHELF_PINNED + "." + String.valueOf(index);
			Boolean pinned = aLayout.getBoolean(shelfPinnedLID, true);
			String shelfCanMoveLID = lName + "." + SHELF_CAN_MOVE + "." + String.valueOf(index);
			Boolean canMove = aLayout.getBoolean(shelfCanMoveLID, true);
			String shelfEditTitleLID = lName + "." + SHELF_EDIT_TITLE + "." + String.valueOf(index);
			Boolean canEdit = aLayout.getBoolean(shelfEditTitleLID, true);
			String shelfEnabledLID = lName + "." + SHELF_ENABLED + "." + String.valueOf(index);
			Boolean shelfEnabled = aLayout.getBoolean(shelfEnabledLID, true);
			String shelfNameLID = lName + "." + SHELF_NAME + "." + String.valueOf(index);
			String shelfName = aLayout.get(shelfNameLID);
			// Indexes with no saved name are skipped, along with their flags.
			if (shelfName != null) {
				shelfState.put(shelfName, shelfEnabled);
				shelfState.put(shelfName + "." + SHELF_PINNED, pinned);
				shelfState.put(shelfName + "." + SHELF_CAN_MOVE, canMove);
				shelfState.put(shelfName + "." + SHELF_EDIT_TITLE, canEdit);
			}
		}

		// Shelves missing from the saved layout are enabled
		for (ShelfPanel shelf : shelves) {
			String layoutID = shelf.getLayoutId();
			// Only the bare-name enabled key is checked, so such shelves get no pinned, move or
			// edit entries.
			Boolean foundShelf = shelfState.get(layoutID);
			if (foundShelf == null) {
				shelfState.put(layoutID, Boolean.TRUE);
			}
		}
		ShelfProperties.synchronizeShelfState(shelfState, shelves);

		for (ShelfPanel shelf : shelves) {
			Set<ShelfButton> shelfButtons = shelf.getShelfButtons();
			for (ShelfButton shelfButton : shelfButtons) {
				shelfButton.loadLayout(lName, aLayout);
			}
		}
	}

	// Shelves for use through this API
	private List<ShelfPanel> shelfPanelList = new ArrayList<ShelfPanel>();

	// Buttons for use through this API. This map associates shelf names with their buttons to provide
	// easy look up of buttons
	private Map<String, List<ShelfButton>> shelfButtonMap = new HashMap<String, List<ShelfButton>>();

	// A menu can not have shelf panels or buttons added after creation
	private boolean isCreated = false;

	public ShelfPanel addShelf(String aShelfName, String aDescription, boolean canHideTextChange)
			throws IllegalStateException {
		if (isCreated) {
			throw new IllegalStateException("Cannot add shelf panels after creation");
		}

		ShelfPanel shelfPanel = new ShelfPanel(canHideTextChange);
		shelfPanel.setTitle(aShelfName);
		if (aDescription != null) {
			shelfPanel.setLongDescription(aDescription);
		}
		shelfPanelList.add(shelfPanel);
		addShelfPanel(shelfPanel);
		return shelfPanel;
	}

	public ShelfButton addButtonToShelf(String aShelfName, String aButtonName, String aToolTipText,
			AbstractAction anAction, String aButtonImage) throws IllegalStateException {
		// The image defaults to 20 x 20.
		return addButtonToShelf(aShelfName, aButtonName, aToolTipText, anAction, aButtonImage, 20, 20);
	}

	public ShelfButton addButtonToShelf(String aShelfName, String aButtonName, String aToolTipText,
			AbstractAction anAction, String aButtonImage, int aWidth, int aHeight) throws IllegalStateException {
		if (isCreated) {
			throw new IllegalStateException("Cannot add shelf buttons after creation");
		}
		// Find the Shelf
		ShelfPanel shelfPanel = null;
		for (ShelfPanel p : shelfPanelList) {
			// Only the first shelf with this title in shelfPanelList gets the button.
			if (p.getTitle().equals(aShelfName)) {
				shelfPanel = p;
				break;
			}
		}
		// If no Shelf, add it as generic Shelf
		if (shelfPanel == null) {
			// An unknown shelf name creates a shelf with no description and canHideTextChange
			// false.
			shelfPanel = addShelf(aShelfName, null, false);
		}
		// If no button List exists, create one
		List<ShelfButton> buttonList = shelfButtonMap.get(aShelfName);
		if (buttonList == null) {
			buttonList = new ArrayList<ShelfButton>();
			shelfButtonMap.put(aShelfName, buttonList);
		}
		// Get the Buffered Image for this button
		BufferedImage image = null;
		if (aButtonImage != null) {
			image = ImageUtil.getFastestScaledInstance(GraphicUtil.loadImage(aButtonImage), aWidth, aHeight);
		}

		ShelfButton shelfButton = new ShelfButton(image, aButtonName);
		if (anAction != null) {
			shelfButton.installAction(anAction);
		}
		shelfPanel.addButton(shelfButton);

		buttonList.add(shelfButton);

		return shelfButton;
	}

	public ShelfButton getButton(String aShelfName, String aButtonName) {
		List<ShelfButton> buttonList = shelfButtonMap.get(aShelfName);
		if (buttonList != null) {
			for (ShelfButton b : buttonList) {
				// Returns the first button whose text matches.
				if (b.getText().equals(aButtonName)) {
					return b;
				}
			}
		}
		return null;
	}

	public List<ShelfButton> getButtons(String aShelfName) {
		// Returns the stored list itself, or null when no button was added for that shelf.
		return shelfButtonMap.get(aShelfName);
	}

	public void removeButtons(String aShelfName) {
		// Every shelf with this title loses its buttons, but the single map entry for the title is
		// only cleared, not removed.
		for (ShelfPanel p : shelfPanelList) {
			if (p.getTitle().equals(aShelfName)) {
				p.removeButtons();
				List<ShelfButton> buttonList = shelfButtonMap.get(aShelfName);
				if (buttonList != null) {
					buttonList.clear();
				}
			}
		}
	}

	public void setVisible(boolean isVisible) {
		this.fComponent.setVisible(isVisible);
	}

	public boolean isVisible() {
		return this.fComponent.isVisible();
	}

	public void stopDisarmTimer() {
		if (overflowShelf.isArmed() && disArmTimer.isRunning()) {
			disArmTimer.stop();
		}

	}

	public void startDisarmTimer() {
		if (overflowShelf.isArmed()) {
			disArmTimer.setRepeats(false);
			disArmTimer.start();
		}

	}
}
