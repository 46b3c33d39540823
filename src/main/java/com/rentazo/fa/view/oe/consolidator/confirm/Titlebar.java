/*
 * Header panel that shows a title in its titled border, with a toolbar of action buttons on the
 * right. The constructor creates the components, lays them out and then sets the title, in that
 * order. The label is not added as a child: it holds the title text for the border and adds its
 * height to getPreferredSize. The two inner border classes draw gray outlines that begin at the
 * label's width.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NTitledBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class Titlebar extends JPanel {
	private JLabel tab;
	private JToolBar toolbar;
	private Border titleBorder;

	public Titlebar() {
		this(null);
	}

	public Titlebar(String title) {
		super();
		// The order is required: setTitle reads tab and titleBorder, which stay null until
		// createComponents runs.
		createComponents();
		initLayout();
		setTitle(title);
	}

	private void createComponents() {
		tab = new JLabel("Titlebar");
		titleBorder = ViewUtil.getTitleBorder("");
		toolbar = new JToolBar();
	}

	private void initLayout() {
		// Column 1 is empty, column 3 grows with a filler panel, and column 5 keeps the toolbar at
		// the right edge.
		FormLayout layout = new FormLayout("p, 2dlu, p:g, 2dlu, p", "p");
		this.setLayout(layout);

		CellConstraints cc = new CellConstraints();
		this.add(new JPanel(), cc.xy(3, 1));
		this.add(toolbar, cc.xy(5, 1));

		toolbar.setRollover(true);
		toolbar.setFloatable(false);
		this.setBorder(titleBorder);
	}

	public void addAction(Action action) {
		// Null actions are ignored. toolbar.add returns the new JButton, which fixIcon makes 20 by
		// 20 and non-focusable, so clicking it does not take focus.
		if (action != null)
			fixIcon(toolbar.add(action));
	}

	/**
	 * Builds a new list on each call, holding only the toolbar's JButton children in their order;
	 * other components, such as separators, are skipped.
	 */
	public List<JButton> getActionButtons() {
		List<JButton> buttons = new ArrayList<JButton>();
		int count = toolbar.getComponentCount();
		for (int i = 0; i < count; i++) {
			Component c = toolbar.getComponent(i);
			if (c instanceof JButton)
				buttons.add((JButton) c);
		}
		return buttons;
	}

	public void setTitle(String title) {
		// A null title becomes a single space, so the label keeps a text line's height instead of
		// collapsing.
		tab.setText(title == null ? " " : title);

		// The border title changes only when ViewUtil returned an NTitledBorder; otherwise only
		// the label text changes.
		if (titleBorder instanceof NTitledBorder) {
			NTitledBorder nBorder = (NTitledBorder) titleBorder;
			nBorder.setTitle(tab.getText());
		}
	}

	private void fixIcon(JButton btn) {
		btn.setPreferredSize(new Dimension(20, 20));
		btn.setFocusable(false);
	}

	@Override
    public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// The height is at least that of the taller of the toolbar and label; with a super height
		// of 16, a toolbar of 24 and a label of 15, the result is 24.
		int compHeight = Math.max(toolbar.getPreferredSize().height, tab.getPreferredSize().height);
		d.height = Math.max(d.height, compHeight);
		return d;
	}

	public void setOuterBorderSuppressed(boolean suppressed) {
	}

	private class TitleBorder implements Border {
		@Override
        public Insets getBorderInsets(Component c) {
			return new Insets(1, 1, 1, 1);
		}

		@Override
        public boolean isBorderOpaque() {
			return true;
		}

		@Override
        public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
			int swooshW = tab.getPreferredSize().width;

			Color c = g.getColor();
			g.setColor(Color.GRAY);
			Insets in = getBorderInsets(comp);

			// For a height of 30 and insets of 1, y2 is 27. The top, left and right edges are
			// drawn in full, but the bottom line starts at the label's width, leaving a gap under
			// the title.
			final int x2 = width - 1;
			final int y2 = height - 1 - in.top - in.bottom;

			g.drawLine(0, 0, x2, 0);
			g.drawLine(0, 0, 0, y2);
			g.drawLine(x2, 0, x2, y2);
			g.drawLine(swooshW, y2, x2, y2);
			g.setColor(c);
		}

	}

	private class LowerBorder implements Border {
		@Override
        public Insets getBorderInsets(Component c) {
			return new Insets(0, 0, 1, 0);
		}

		@Override
        public boolean isBorderOpaque() {
			return true;
		}

		@Override
        public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
			int swooshW = tab.getPreferredSize().width;

			Color c = g.getColor();
			g.setColor(Color.GRAY);
			Insets in = getBorderInsets(comp);

			final int x2 = width - 1;
			// Draws only a bottom line, 3 pixels above the bottom edge (y 17 for a height of 20),
			// running from the label's width to the right edge.
			final int y2 = height - 3;

			g.drawLine(swooshW, y2, x2, y2);
			g.setColor(c);
		}

	}
}
