/*
 * Builds a panel with a title bar, holding a title and a small toggle button, above a content area
 * that is shown or hidden as the toggle flips. The expanded flag lives only in the inner button:
 * the panel's setExpanded and isExpanded delegate to it, and each change calls back into
 * updateExpandedState. That method sets the content's visibility, revalidates and repaints, then
 * asks the nearest PackVertically ancestor to re-pack. The size overrides keep the panel at least
 * as wide as its content, whether the content is shown or hidden.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CollapsiblePanel extends JPanel {

	private final Component titleLabel;
	private final JPanel titleBar;
	private final JPanel contentPanel;
	/**
	 * Built during field initialization, before titleBar and contentPanel exist. Its constructor
	 * only sets icons, listener and border, so it does not reach updateExpandedState, which uses
	 * contentPanel.
	 */
	private final ExpandButton expandButton = new ExpandButton();

	public CollapsiblePanel(final String title) {
		this(title, true);
	}

	public CollapsiblePanel(final String title, final boolean startExpanded) {
		this(title, startExpanded, SwingConstants.CENTER);
	}

	/**
	 * A null or empty title gets a blank JLabel, so the bar still lays out and holds the button.
	 * titleAlignment is passed only to the divider title.
	 */
	public CollapsiblePanel(final String title, final boolean startExpanded, final int titleAlignment) {
		if (title != null && title.length() != 0) {
			titleLabel = new MyDividerTitle(title, titleAlignment, true);
		} else {
			titleLabel = new JLabel();
		}
		titleBar = new JPanel();
		titleBar.setBorder(null);
		// Three columns: the title grows to fill the width, then a 2px gap, then the button at its
		// default size.
		titleBar.setLayout(new FormLayout("fill:pref:grow, 2px, default", "center:default"));
		titleBar.add(titleLabel, "1,1");
		titleBar.add(expandButton, "3,1");

		contentPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		// Row 1 keeps the title bar at its preferred height, and row 2 gives the content all
		// remaining space.
		setLayout(new FormLayout("fill:default:grow", "pref, fill:default:grow"));
		add(titleBar, "1, 1");
		add(contentPanel, "1, 2");
		// Must run last, because updateExpandedState touches contentPanel and the parent chain.
		// During construction there is no parent yet, so only this panel is validated.
		setExpanded(startExpanded);
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension pref = super.getPreferredSize();
		final Dimension prefContent = contentPanel.getPreferredSize();
		if (pref.width < prefContent.width) {
			pref.width = prefContent.width;
		}
		return pref;
	}

	@Override
	public Dimension getMinimumSize() {
		final Dimension min = super.getMinimumSize();
		final Dimension minContent = contentPanel.getMinimumSize();
		if (min.width < minContent.width) {
			min.width = minContent.width;
		}
		return min;
	}

	public void setExpanded(final boolean expanded) {
		expandButton.setExpanded(expanded);
	}

	public boolean isExpanded() {
		return expandButton.isExpanded();
	}

	/**
	 * Called by ExpandButton.setExpanded after every change, including one that sets the same
	 * value again.
	 */
	void updateExpandedState() {
		final boolean isExpanded = isExpanded();
		contentPanel.setVisible(isExpanded);
		titleBar.invalidate();
		contentPanel.invalidate();
		// Validating the parent lets siblings take or give up the height the content gains or
		// frees. With no parent, only this panel is relaid out.
		Container parent = getParent();
		if (parent != null) {
			parent.validate();
			parent.repaint();
		} else {
			validate();
			repaint();
		}
		// Walks up the ancestors and re-packs only the first PackVertically found.
		for (parent = this.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof PackVertically) {
				((PackVertically) parent).packVertically();
				break;
			}
		}
	}

	/**
	 * Replaces any earlier content. Null leaves the area empty, and no revalidate is done here.
	 */
	public void setContent(final JComponent component) {
		contentPanel.removeAll();
		if (component != null) {
			contentPanel.add(component, "1, 1");
		}
	}

	/**
	 * Holds the panel's expanded flag; the flag starts false until the panel constructor sets it.
	 */
	private class ExpandButton extends NColoredButton {

		private boolean expanded = false;

		private Icon expandIcon = null;
		private Icon collapseIcon = null;

		ExpandButton() {
			try {
				// Both icons are loaded at size 12. If either load throws, both are nulled, and
				// updateIcon falls back to "+" and "-" text.
				this.expandIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 12);
				this.collapseIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/up-arrow.svg", 12);
			} catch (Exception e) {
				this.expandIcon = null;
				this.collapseIcon = null;
			}
			updateIcon();

			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					setExpanded(!isExpanded());
				}
			});

			// Paints the outline only while the button is selected, rolled over, or armed and
			// pressed, so at rest just the icon shows.
			ColoredRoundBorder border = new ColoredRoundBorder() {
				@Override
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
					if (c instanceof AbstractButton) {
						AbstractButton b = (AbstractButton) c;
						ButtonModel model = b.getModel();
						if (b.isSelected() || (b.isRolloverEnabled() && model.isRollover())
								|| (model.isArmed() && model.isPressed())) {
							super.paintBorder(c, g, x, y, width, height);
						}
					}
				}
			};
			// Fixed insets replace ColoredRoundBorder's lazily chosen defaults.
			border.setBorderInsets(new Insets(0, 0, 1, 1));// top, left, bottom,
			// right
			setMyBorder(border);

			// Square 20×20 base size, scaled by ScaleUtil for the display.
			setPreferredSize(new Dimension(ScaleUtil.deriveSize(20), ScaleUtil.deriveSize(20)));
			setRolloverEnabled(true);
			setFocusable(false);
			setOpaque(false);
		}

		public boolean isExpanded() {
			return expanded;
		}

		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
			updateIcon();
			CollapsiblePanel.this.updateExpandedState();
		}

		private void updateIcon() {
			if (collapseIcon == null || expandIcon == null) {
				setText(isExpanded() ? "-" : "+");
			} else {
				setIcon(isExpanded() ? collapseIcon : expandIcon);
			}
			setToolTipText(isExpanded() ? "collapse" : "expand");

		}

	}

	/**
	 * Returns the panel's font, so a setFont on the panel reaches the title.
	 */
	private class MyDividerTitle extends CustomTitle {

		public MyDividerTitle(final String title, final int alignment, final boolean useDefaultFontSize) {
			super(new MyTitleProvider(title), alignment, useDefaultFontSize);
		}

		@Override
		public Font getFont() {
			return CollapsiblePanel.this.getFont();
		}

	}

	/**
	 * Feeds the title text to CustomTitle at full alpha and in the panel's font. setTitle changes
	 * only this field.
	 */
	private class MyTitleProvider implements ShelfTitleProvider {

		String title;

		public MyTitleProvider(final String title) {
			this.title = title;
		}

		@Override
		public float getAlpha() {
			return 1.0f;
		}

		@Override
		public Font getFont() {
			return CollapsiblePanel.this.getFont();
		}

		@Override
		public String getLongDescription() {
			return title;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public void setTitle(final String t) {
			this.title = t;
		}

	}

}
