package com.rentazo.fa.view.oc;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * The middle table of the option chain: one row per strike, with its expiration, between the call
 * and the put tables. A row's background shows how near the strike is to the money, and lines
 * divide the rows of different expirations. Above the table, the strike column's header can hold
 * the strike level choice and the expiration column's header the expiration choice.
 */
public class OCStrikeTable extends JTable {

	private final OCStrikeTableModel strikeModel;
	private final OCStrikeTableCellRenderer cellRenderer;
	private final JPanel headerPanel = new JPanel(new GridLayout(1, 2));
	private final JLabel strikeHeaderLabel = new JLabel(OCStrikeTableModel.STRIKE_COLUMN, SwingConstants.CENTER);
	private final JLabel expireHeaderLabel = new JLabel(OCStrikeTableModel.EXPIRE_COLUMN, SwingConstants.CENTER);
	private JComboBox levelEditor;
	private JComboBox expirationEditor;
	private boolean expirationHeaderEnabled = true;
	private ColorScheme colorScheme;
	private int headerHeight = -1;

	public OCStrikeTable() {
		this(new OCStrikeTableModel());
	}

	private OCStrikeTable(OCStrikeTableModel model) {
		super(model);
		this.strikeModel = model;
		cellRenderer = new OCStrikeTableCellRenderer(this);
		setDefaultRenderer(Object.class, cellRenderer);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setFillsViewportHeight(true);
		getTableHeader().setReorderingAllowed(false);
		headerPanel.setOpaque(false);
		layoutHeader();
	}

	public OCStrikeTableModel getStrikeModel() {
		return strikeModel;
	}

	/**
	 * The colour that marks a strike the given number of levels from the money: the colour
	 * scheme's in-the-money colour, fading by level. No level (Integer.MAX_VALUE) or a negative
	 * one gives a transparent colour.
	 */
	public static Color getBackgroundColor(int level) {
		ColorScheme scheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
		Color itm = (scheme != null) ? scheme.getColor(ColorScheme.IN_THE_MONEY_COLOR) : null;
		return levelColor(itm, level);
	}

	private static Color levelColor(Color itm, int level) {
		if (itm == null || level < 0 || level == Integer.MAX_VALUE) {
			return new Color(0, 0, 0, 0);
		}
		int alpha = Math.max(0, 255 / (level + 1));
		return new Color(itm.getRed(), itm.getGreen(), itm.getBlue(), alpha);
	}

	/**
	 * The row's background: the scheme's background with the level's in-the-money shade over it.
	 */
	public Color getBackgroundColorForRow(int row) {
		ColorScheme scheme = getScheme();
		Color bg = (scheme != null && scheme.getColor("BG") != null) ? scheme.getColor("BG") : getBackground();
		Color itm = (scheme != null) ? scheme.getColor(ColorScheme.IN_THE_MONEY_COLOR) : null;
		Color shade = levelColor(itm, strikeModel.getLevelInTheMoney(row));
		float a = shade.getAlpha() / 255f;
		return new Color(Math.round(bg.getRed() * (1 - a) + shade.getRed() * a),
				Math.round(bg.getGreen() * (1 - a) + shade.getGreen() * a),
				Math.round(bg.getBlue() * (1 - a) + shade.getBlue() * a));
	}

	public Color getForegroundColor() {
		ColorScheme scheme = getScheme();
		Color fg = (scheme != null) ? scheme.getColor("FG") : null;
		return (fg != null) ? fg : getForeground();
	}

	private ColorScheme getScheme() {
		return (colorScheme != null) ? colorScheme : ColorSchemeCollection.getMasterList().getCurrentColorScheme();
	}

	public void setCurrentColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
		cellRenderer.setCurrentColorScheme(colorScheme);
		if (colorScheme != null && colorScheme.getColor("BG") != null) {
			setBackground(colorScheme.getColor("BG"));
		}
		repaint();
	}

	/**
	 * True when the row starts a new expiration, below a row of another one.
	 */
	public boolean isTopDividerRow(int row) {
		return row > 0 && row < strikeModel.getRowCount()
				&& strikeModel.getDaysToExpire(row) != strikeModel.getDaysToExpire(row - 1);
	}

	/**
	 * True when the row ends an expiration, above a row of another one.
	 */
	public boolean isBottomDividerRow(int row) {
		return row >= 0 && row < strikeModel.getRowCount() - 1
				&& strikeModel.getDaysToExpire(row) != strikeModel.getDaysToExpire(row + 1);
	}

	/**
	 * Puts the level choice over the strike column and the expiration choice over the expiration
	 * column. A choice can sit in one header at a time, so the table that shows last takes it.
	 */
	public void setHeaderEditors(JComboBox levelEditor, JComboBox expirationEditor) {
		this.levelEditor = levelEditor;
		this.expirationEditor = expirationEditor;
		layoutHeader();
	}

	/**
	 * The expiration choice shows only while expirations are not picked from tabs.
	 */
	public void setExpirationHeaderEnabled(boolean enabled) {
		this.expirationHeaderEnabled = enabled;
		layoutHeader();
	}

	/**
	 * The text shown over the expiration column when it holds no choice.
	 */
	public void setExpirationHeaderText(String text) {
		expireHeaderLabel.setText(text != null ? text : OCStrikeTableModel.EXPIRE_COLUMN);
	}

	/**
	 * Makes the header as tall as the call and put tables' headers, so the rows line up.
	 */
	public void setHeaderHeight(int height) {
		this.headerHeight = height;
		headerPanel.revalidate();
	}

	/**
	 * Takes the header choices back from another table that showed them.
	 */
	public void installHeaderEditors() {
		layoutHeader();
	}

	private void layoutHeader() {
		headerPanel.removeAll();
		headerPanel.add(levelEditor != null ? levelEditor : strikeHeaderLabel);
		headerPanel.add((expirationEditor != null && expirationHeaderEnabled) ? expirationEditor : expireHeaderLabel);
		headerPanel.revalidate();
		headerPanel.repaint();
	}

	/**
	 * The header choices replace the plain column header in the table's scroll pane.
	 */
	@Override
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Component parent = getParent() != null ? getParent().getParent() : null;
		if (parent instanceof JScrollPane) {
			((JScrollPane) parent).setColumnHeaderView(new HeaderHolder());
		}
	}

	/**
	 * Holds the header panel at the header height.
	 */
	private class HeaderHolder extends JPanel {
		HeaderHolder() {
			super(new GridLayout(1, 1));
			add(headerPanel);
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			if (headerHeight > 0) {
				size.height = headerHeight;
			}
			return size;
		}
	}
}
