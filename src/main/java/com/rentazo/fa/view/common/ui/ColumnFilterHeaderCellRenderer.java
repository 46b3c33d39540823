/*
 * Renders table header cells by taking the table header's default renderer output and adding one
 * combined icon. That icon holds the sort icon the delegate set, plus a filter icon when the
 * header text is a key in the model's filtered-column map. The icons are merged into a single
 * image, and the text is placed before it.
 */
package com.rentazo.fa.view.common.ui;

import com.google.common.collect.Lists;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ColumnFilterHeaderCellRenderer extends DefaultTableCellRenderer {
	static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
	/**
	 * Loaded once for the class, at size 11.
	 */
	static final Icon FILTER_ICON = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), 11);
	/**
	 * Scratch list reused across calls and cleared at the start of each one.
	 */
	private final List<Icon> icons = Lists.newArrayListWithExpectedSize(2);

	/**
	 * With a null table, it falls back to this class's inherited rendering. Otherwise it uses the
	 * header's default renderer.
	 */
	private TableCellRenderer findDelegate(final JTable table) {
		TableCellRenderer delegate = super::getTableCellRendererComponent;
		if (table != null) {
			delegate = table.getTableHeader().getDefaultRenderer();
		}
		return delegate;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object obj, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		String text = (obj == null) ? "" : obj.toString();
		icons.clear();
		// The delegate gets empty text, so it supplies only styling and the sort icon; the real
		// text is set later. The cast assumes the delegate returns a JLabel.
		JLabel defaultRendererComp = (JLabel) findDelegate(table).getTableCellRendererComponent(table, "", isSelected,
				hasFocus, row, column);
		// An empty header is returned as the delegate drew it, with no filter icon.
		if (text.isEmpty()) {
			return defaultRendererComp;
		}
		defaultRendererComp.setVerticalAlignment(SwingConstants.TOP);
		try {
			Icon sortIcon = defaultRendererComp.getIcon();
			if (sortIcon != null) {
				icons.add(sortIcon);
			}
			// The header text itself is the key looked up in the filter map.
			Icon fIcon = getFilterIcon(table, text);
			if (fIcon != null) {
				icons.add(fIcon);
			}

			Icon bigIcon = null;
			if (!icons.isEmpty())
				bigIcon = createBigIcon(defaultRendererComp, icons);
			// With TextPosition LEADING, the text sits before the merged icon.
			if (bigIcon != null) {
				defaultRendererComp.setHorizontalAlignment(SwingConstants.LEADING);
				defaultRendererComp.setHorizontalTextPosition(SwingConstants.LEADING);
				defaultRendererComp.setIcon(bigIcon);
			}
			defaultRendererComp.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
			defaultRendererComp.setText(text);
		}
		return defaultRendererComp;
	}

	private Icon getFilterIcon(final JTable table, final String column) {
		// The model is cast to ColumnFilterableTableModel, and a column counts as filtered when
		// its header text is a map key.
		ColumnFilterableTableModel model = (ColumnFilterableTableModel) table.getModel();
		if (model != null && model.getFilteredColumns().containsKey(column)) {
			return FILTER_ICON;
		}
		return null;
	}

	private Icon createBigIcon(final Component comp, final List<Icon> icons) {
		// Merges the icons into one image, since a JLabel shows only one icon.
		BufferedImage bi = ImageUtil.toBufferedImage(comp, icons);
		return new ImageIcon(bi);
	}
}
