/*
 * Manages a toggle button that expands the shelves in its list into an overflow panel below the
 * parent toolbar, animating the panel's height. Clicking the button starts a forward or reverse
 * timing animation. Each step sets shiftMultiplier and revalidates the parent, whose MigLayout
 * then asks ResizeLayoutCallback for the panel's interpolated size. The timing target builds the
 * panel when a forward run begins and shows its contents at the end. A reverse run hides the
 * contents first and tears the panel down at the end, and listeners get ComponentEvent
 * notifications just before either direction starts.
 */
package com.rentazo.fa.view.toolbar;

import com.google.common.collect.Lists;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;

public class ShelfOverflow implements ShiftAnimator {

	/**
	 * Built by a field initializer, which runs before the constructor body; the click handler only
	 * reaches the animator later, once it has been set.
	 */
	private final JToggleButton fComponent = createOverflowButton();
	/**
	 * Shelves in insertion order; this order decides how createOverflowPanel wraps them into rows.
	 */
	private final List<ShelfPanel> shelves = Lists.newArrayList();
	private final MigLayout parentMig;
	private final JPanel parentContainer;
	private final Animator animator;
	/**
	 * Fraction of the height change currently applied, read by ResizeLayoutCallback; 0 keeps the
	 * panel at heightStart.
	 */
	private float shiftMultiplier = 0.0f;
	private final ResizeLayoutCallback resizeCallback;

	private final List<ComponentListener> animationListeners = new ArrayList<>();

	public ShelfOverflow(JPanel parentContainer, MigLayout parentMig) {
		this.parentContainer = parentContainer;
		this.parentMig = parentMig;
		this.animator = ShiftLayoutCallback.createShiftAnimator(this);
		this.resizeCallback = new ResizeLayoutCallback();
		// The callback lets this object override the overflow panel's size on every layout pass of
		// the parent.
		this.parentMig.addLayoutCallback(this.resizeCallback);
		this.animator.addTarget(new OverflowTimingTarget());
	}

	/**
	 * The icon width fixes both the minimum and the maximum width so the button stays as narrow as
	 * its icon, while its height may grow up to the preferred height.
	 */
	public static JToggleButton createOverflowButton2() {
		ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
		Icon image = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.overflow"), 12);
		JToggleButton button = new JToggleButton(image);
		button.setFocusPainted(false);
		button.setMinimumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
		button.setMaximumSize(new Dimension(image.getIconWidth(), button.getPreferredSize().height));
		button.setContentAreaFilled(false);
		return button;
	}

	private JToggleButton createOverflowButton() {
		JToggleButton button = createOverflowButton2();
		// Each click, real or through disArm, flips the selection first, so doResize sees the new
		// state.
		button.addActionListener(ev -> doResize());
		return button;
	}

	public void addAnimationListener(ComponentListener listener) {
		this.animationListeners.add(listener);
	}

	public void removeAnimationListener(ComponentListener listener) {
		this.animationListeners.remove(listener);
	}

	private void notifyAnimationListeners(int eventID) {
		// we have to relate this event to something
		ComponentEvent event = new ComponentEvent(this.parentContainer, eventID);
		for (ComponentListener cl : this.animationListeners) {
			// These local constants equal the AWT ComponentEvent IDs COMPONENT_MOVED through
			// COMPONENT_HIDDEN, so callers pass 102 for shown and 103 for hidden.
			final int componentMoved = 100;//100
			final int componentResized = 101;//101
			final int componentShown = 102;//102
			final int componentHidden = 103;//103

			switch (eventID) {
				case componentMoved:
					cl.componentMoved(event);
					break;
				case componentResized:
					cl.componentResized(event);
					break;
				case componentShown:
					// For a shown event a throwaway overflow panel is built only to compute
					// widthEnd and heightEnd, then removed; the result goes into the
					// "showing.size" client property, e.g. parent height 40 and heightEnd 60 give
					// height 100. This repeats for each listener and does not happen when none are
					// registered.
					this.parentContainer.remove(createOverflowPanel());
					Dimension parentShowingSize = this.parentContainer.getSize();
					Dimension shownSize = new Dimension(this.widthEnd, parentShowingSize.height + this.heightEnd);
					this.parentContainer.putClientProperty("showing.size", shownSize);
					cl.componentShown(event);
					break;
				case componentHidden:
					cl.componentHidden(event);
					break;
				default:
					break;
			}
		}
	}

	private void doResize() {
		// The selection has already flipped when this runs, so selected means expand.
		if (fComponent.isSelected()) {
			doForwardAnimation();
		} else {
			doReverseAnimation();
		}
	}

	public void resetLayout() {
		// Builds and adds a fresh panel, then shows its shelves at once without animating.
		this.overflowPanel = createOverflowPanel();
		setContentsVisible(true);
	}

	public JToggleButton getComponent() {
		return fComponent;
	}

	/**
	 * @return true if need to show overflow button
	 */
	public boolean add(ShelfPanel shelfPanel) {
		// True only when this is the first shelf, meaning the button should appear.
		boolean doShow = shelves.isEmpty();
		shelves.add(shelfPanel);
		return doShow;
	}

	/**
	 * @return true if need to hide overflow button
	 */
	public boolean remove(ShelfPanel shelfPanel) {
		shelves.remove(shelfPanel);
		// True once the last shelf is gone; removing a shelf not in the list leaves it unchanged.
		return shelves.isEmpty();
	}

	public void removeAll() {
		shelves.clear();
	}

	public void disArm() {
		// Simulates a click, which flips the selection and runs doResize, so calling it while
		// unselected expands instead.
		fComponent.doClick();
	}

	public boolean isArmed() {
		return fComponent.isSelected();
	}

	public boolean isAnimating() {
		return this.animator.isRunning();
	}

	private class ResizeLayoutCallback extends LayoutCallback {
		@Override
		public BoundSize[] getSize(ComponentWrapper comp) {
			if (ShelfOverflow.this.overflowPanel != null) {
				if (comp.getComponent().equals(ShelfOverflow.this.overflowPanel)) {
					// Height interpolates between heightStart and heightEnd: with heightStart 0,
					// heightEnd 60 and multiplier 0.5, dy is 30 and the height is 30.
					int maxDelta = Math.abs(ShelfOverflow.this.heightEnd - ShelfOverflow.this.heightStart);
					float dy = ShelfOverflow.this.shiftMultiplier * maxDelta;
					int newHeight = (int) (ShelfOverflow.this.heightStart + dy);
					// We do this so that the panel width remains unchanged
					int width = ShelfOverflow.this.parentContainer.getWidth();
					return new BoundSize[] { new BoundSize(new UnitValue(width), ""), new BoundSize(new UnitValue(newHeight), "") };
				}
			}
			// Null leaves every other component to MigLayout's normal sizing.
			return null;
		}

	}

	public void doForwardAnimation() {
		notifyAnimationListeners(102);
		// Restarting from the running animator's current fraction lets a mid-way reversal continue
		// smoothly instead of jumping back to zero.
		if (this.animator.isRunning()) {
			float f = this.animator.getTimingFraction();
			this.animator.stop();
			this.animator.setStartFraction(f);
		} else {
			this.animator.setStartFraction(0.0f);
		}
		this.animator.setStartDirection(Animator.Direction.FORWARD);
		this.animator.start();
	}

	public void doReverseAnimation() {
		notifyAnimationListeners(103);
		AnimationFactory.doReverseAnimation(this.animator);
	}

	@Override
	public float getShiftMultiplier() {
		return this.shiftMultiplier;
	}

	@Override
	public void setShiftMultiplier(float shiftMultiplier) {
		this.shiftMultiplier = shiftMultiplier;
		// Revalidating triggers a new layout pass, which asks ResizeLayoutCallback for the updated
		// height.
		this.parentContainer.revalidate();
	}

	private JPanel createOverflowPanel() {
		// No gaps or insets, so shelves sit flush from left to right.
		String layoutConstraints = "ltr, gapx 0:0:0, gapy 0:0:0, insets 0 0 0 0, left";
		String colConstraints = "";
		String rowConstraints = "";
		MigLayout localMig = new MigLayout(layoutConstraints, colConstraints, rowConstraints);

		JPanel newPanel = new JPanel(localMig);
		newPanel.setOpaque(false);
		int parentWidth = this.parentContainer.getSize().width;
		int totalWidth = 0;
		for (ShelfPanel shelfPanel : this.shelves) {
			JComponent sComp = shelfPanel.getComponent();
			int previousWidth = totalWidth;
			// A shelf not yet laid out has no width, so its width is estimated from its buttons,
			// each using its real width or else its preferred width, plus 4 pixels.
			if (sComp.getWidth() <= 0 && sComp.isVisible() && !sComp.isValid()) {
				int width = 0;
				for (ShelfButton button : shelfPanel.getShelfButtons()) {
					int w = button.getComponent().getWidth();
					if (w <= 0) {
						w += button.getComponent().getPreferredSize().width;
					}
					width += w;
				}
				totalWidth += width + 4;
			} else {
				totalWidth += sComp.getWidth();
			}
			// Once the running width passes the parent width the shelf starts a new row and the
			// total restarts at that shelf's width; e.g. parent 300 and shelves 120, 150, 100 give
			// rows 120+150 and 100, ending at 100. A shelf wider than the parent counts with its
			// full width.
			if (totalWidth > parentWidth) {
				totalWidth -= previousWidth;
				if (sComp.getWidth() > parentWidth) {
					totalWidth = sComp.getWidth();
				}
				// "hmin min+10px" makes each shelf's minimum height its minimum plus 10 pixels.
				newPanel.add(sComp, "newline, split, hmin min+10px");
			} else {
				newPanel.add(sComp, "split, hmin min+10px");
			}
			// Shelves stay hidden while the panel grows; OverflowTimingTarget.end shows them when
			// a forward run finishes.
			shelfPanel.getComponent().setVisible(false);
		}
		this.parentContainer.add(newPanel, "spanx, newline");
		// widthEnd ends up as the width of the last row only.
		this.heightEnd = newPanel.getPreferredSize().height;
		this.widthEnd = totalWidth;
		return newPanel;
	}

	private void setContentsVisible(boolean visible) {
		Component components[] = this.overflowPanel.getComponents();
		for (Component component : components) {
			component.setVisible(visible);
		}
	}

	/**
	 * Package-private animation bounds; nothing in this class changes heightStart from 0.
	 */
	int heightStart = 0;
	int heightEnd = 0;
	int widthEnd = 0;
	private JPanel overflowPanel;

	private class OverflowTimingTarget extends TimingTargetAdapter {

		@Override
		public void begin() {
			// The start direction set before start decides whether to build the panel or hide its
			// contents.
			boolean isForward = ShelfOverflow.this.animator.getStartDirection() == Animator.Direction.FORWARD;
			if (isForward) {
				ShelfOverflow.this.overflowPanel = createOverflowPanel();
			} else if (ShelfOverflow.this.overflowPanel != null) {
				// use this moment to hide the components of the overflow panel
				setContentsVisible(false);
			}
		}

		@Override
		public void end() {
			boolean isForward = ShelfOverflow.this.animator.getStartDirection() == Animator.Direction.FORWARD;
			if (isForward && ShelfOverflow.this.overflowPanel != null) {
				setContentsVisible(true);
			} else if (ShelfOverflow.this.overflowPanel != null) {
				// A reverse run ends by emptying the panel, detaching it from the parent and
				// making every shelf visible again.
				destructOverflowPanel(ShelfOverflow.this.overflowPanel);
			}
		}

		private void destructOverflowPanel(JPanel panel) {
			panel.removeAll();
			ShelfOverflow.this.parentContainer.remove(panel);
			for (ShelfPanel shelf : ShelfOverflow.this.shelves) {
				shelf.getComponent().setVisible(true);
			}
		}

	}

}
