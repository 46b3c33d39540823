/*
 * Hosts a spread matrix's content in a panel and links it to a tool bar property button, a filter
 * session and the owning frame. Both constructors register the panel with the button. The second
 * constructor builds a panel without tables: its model getters return null, and refresh, cleanup
 * and dispose then do nothing. The tool bar supplies the button's tab index, which selects an
 * entry in the filter session's tab state list. That entry decides whether the button shows a
 * filter icon, a flag, both combined, or nothing.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersDialog;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SpreadMatrixTablePanel extends JPanel {
	private static final long serialVersionUID = -5202178757567417824L;

	private static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

	/**
	 * Shared by every panel. It serves as the plain filter icon and is also drawn over the flag
	 * when both apply.
	 */
	private static final Icon FILTER_ICON = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), 11);

	private final transient FutureSpreadsFrame frame;
	private final FutureCalendarSpreadTable table;
	private final FutureCalendarSpreadTable fixedTable;
	private final transient FilterSessionObj filterSessionObj;
	private final FutureSpreadsSymbolPropertyButton propertyButton;
	private final ToolBar toolBar;
	/**
	 * Passed through unchanged to the expiry filter dialog; it is zero for the panel without
	 * tables.
	 */
	private final int numContracts;

	public SpreadMatrixTablePanel(FutureSpreadsFrame frame, FutureCalendarSpreadTable table, FutureCalendarSpreadTable fixedTable, JComponent content, FilterSessionObj filterSessionObj,
			FutureSpreadsSymbolPropertyButton proptertyButton, int numContracts) {
		this.frame = frame;
		this.table = table;
		this.fixedTable = fixedTable;
		this.filterSessionObj = filterSessionObj;
		this.propertyButton = proptertyButton;
		// Registers this panel with the button before the constructor returns, so the button is
		// linked to it from the start.
		this.propertyButton.setSpreadMatrixTablePanel(this);
		// The tool bar comes from the frame's view. Its property button positions supply the tab
		// indices used by setFlagFilterIcon and removeFilterSessionObj.
		this.toolBar = frame.getView().getToolBar();
		this.numContracts = numContracts;
		addContent(content);
	}
    
    /**
     * Creates a panel without tables, using the given tool bar.
     */
    public SpreadMatrixTablePanel(FutureSpreadsFrame frame, FilterSessionObj filterSessionObj, FutureSpreadsSymbolPropertyButton proptertyButton, ToolBar toolBar) {
        this.frame = frame;
        this.table = null;
        this.fixedTable = null;
        this.filterSessionObj = filterSessionObj;
        this.propertyButton = proptertyButton;
        this.propertyButton.setSpreadMatrixTablePanel(this);
        this.toolBar = toolBar;
        this.numContracts = 0;
    }

	/**
	 * Layout the components
	 */
	private void addContent(JComponent content) {
		setLayout(new BorderLayout());
		add(content, BorderLayout.CENTER);
	}

	/**
	 * Each call builds a new item, and choosing it opens the expiry filter dialog for this panel.
	 */
	JMenuItem getExpiryFilterMenuItem() {
		JMenuItem retval = new JMenuItem("Add/Edit Expiry Filter");
		retval.setName("expiryFilterMI");
		retval.addActionListener(ev -> displayExpiryFilterDialog());
		return retval;
	}

	/** Expiry filter dialog */
	private void displayExpiryFilterDialog() {
		// The dialog's starting contract and exchange come from the button's current filter
		// settings. Either table model passed with them may be null when the panel has no tables.
		String startIssuer = this.propertyButton.getFilterStartContractID();
		int startExchange = this.propertyButton.getFilterStartExchange();

		new SpreadMatrixExpiryFiltersDialog(this.frame, getTableModel(), getFixedTableModel(), "Expiry Filter", startIssuer, startExchange, this.numContracts, this.filterSessionObj);
	}

	/**
	 * Returns null when there is no main table. Otherwise the table's model must be a
	 * FutureCalendarSpreadTableModel, or the cast fails.
	 */
	public FutureCalendarSpreadTableModel getTableModel() {
		if (this.table != null) {
			return (FutureCalendarSpreadTableModel) this.table.getModel();
		} else {
			return null;
		}
	}

	public FutureCalendarSpreadTableModel getFixedTableModel() {
		if (this.fixedTable != null) {
			return (FutureCalendarSpreadTableModel) this.fixedTable.getModel();
		} else {
			return null;
		}
	}

	public FutureSpreadsFrame getFrame() {
		return this.frame;
	}

	public void resetSymbolData(SymbolData sd) {
		// The frame reloads the data first. The button redraw is queued on the event dispatch
		// thread, so it runs after the current event has been handled.
		this.frame.resetSymbolData(this, sd);
		
		SwingUtilities.invokeLater(() -> this.propertyButton.redrawButton());
	}

	public FutureSpreadsSymbolPropertyButton getPropertyButton() {
		return this.propertyButton;
	}

	/**
	 * The icon depends on two tests: whether the tab's state equals FILTER, ignoring case, and
	 * whether the button wants a flag. Both true gives the flag with FILTER_ICON drawn at 0,0;
	 * filter only gives FILTER_ICON; flag only gives the flag; neither gives null. A missing flag
	 * image yields null even when the filter test holds. A tab index outside the state list also
	 * yields null. The button's icon is always replaced.
	 */
	public void setFlagFilterIcon(FutureSpreadsSymbolPropertyButton propBtn) {
		Icon icon = null;

		List<FilterTabsState> tabsStateList = filterSessionObj.getFilterTabsStateList();
		int tabIndex = getPropertyButtonIndex(propBtn);

		if (tabIndex > -1 && tabIndex < tabsStateList.size()) {
			boolean displayFilterIcon = tabsStateList.get(tabIndex).getState().equalsIgnoreCase("FILTER");
			boolean displayFlagIcon = propBtn.isDisplayFlagIcon();

			if (displayFilterIcon && displayFlagIcon) {
				BufferedImage flagImage = getFlagImage(propBtn);
				
				if (flagImage != null) {
					BufferedImage flagFilterImage = ImageUtil.appendImage(flagImage, ImageUtil.toBufferedImage(this, FILTER_ICON), 0, 0);
					icon = new ImageIcon(flagFilterImage);
				}
			} else if (displayFilterIcon && !displayFlagIcon) {
				icon = FILTER_ICON;
			} else if (!displayFilterIcon && displayFlagIcon) {
				BufferedImage image = getFlagImage(propBtn);
				
				if (image != null) {
					icon = new ImageIcon(image);
				}
			} else {
				icon = null;
			}
		}

		propBtn.setIcon(icon);
	}

	/**
	 * Looks up the flag by the button's SymbolCountryCode value, converted to a string. Returns
	 * null when that value is absent or the cache returns no image.
	 */
	private BufferedImage getFlagImage(FutureSpreadsSymbolPropertyButton propBtn) {
		BufferedImage image = null;
		
		Object value = propBtn.getValue("SymbolCountryCode");

		if (value != null) {
			image = FlagImageCache.instance().getImage(value.toString());
		}

		return image;
	}

	public int getPropertyButtonIndex(FutureSpreadsSymbolPropertyButton propBtn) {
		return this.toolBar.getPropertyButtonLocation(propBtn);
	}

	public int getProperyButtonCount() {
		return this.toolBar.getPropertyButtonCount();
	}

	/**
	 * Only calls each table's cleanup, whereas dispose also disposes the table afterwards. Both
	 * methods skip a missing table.
	 */
	public void cleanup() {
		if (table != null) {
			table.cleanup();
		}
		if (fixedTable != null) {
			fixedTable.cleanup();
		}
	}

	public void dispose() {
		if (table != null) {
			table.cleanup();
			table.dispose();
		}

		if (fixedTable != null) {
			fixedTable.cleanup();
			fixedTable.dispose();
		}
	}

	public void removeFilterSessionObj(int index) {
		int numTabs = getProperyButtonCount();
		// Forwards when index is at most the tool bar's button count. For example, with 3 buttons,
		// index 3 is forwarded and index 4 is ignored.
		if (index <= numTabs) {
			this.frame.removeFilterSessionObj(index);
		}
	}

	public void refreshTable() {
		// Handles the main table first, then the fixed one. Widths are set after each model's
		// refresh.
		FutureCalendarSpreadTableModel model = getTableModel();
		if (model != null) {
			model.refreshTable();
			setColumnWidths(model);
		}

		model = getFixedTableModel();
		if (model != null) {
			model.refreshTable();
			setColumnWidths(model);
		}
	}

	private void setColumnWidths(FutureCalendarSpreadTableModel model) {
		// A fixed-column model takes fixed.column.width from the frame's defaults; any other model
		// takes column.width.
		int columnWidth = model.isFixedColumn() ? getFrame().getDefaultSettings().getInteger("fixed.column.width") : getFrame().getDefaultSettings().getInteger("column.width");
		// apply the width to the table that owns this model
		FutureCalendarSpreadTable targetTable = (fixedTable != null && model == getFixedTableModel()) ? fixedTable : table;
		// The identity check against getFixedTableModel selects fixedTable. Any other model falls
		// back to the main table.
		targetTable.setColumnWidth(columnWidth);
		targetTable.resizeColumns();
	}

	public Map<String, Boolean> getShowCSizeMap() {
		return this.filterSessionObj.getShowCSizeMap();
	}

	public Map<String, Integer> getPricingModeMap() {
		return this.filterSessionObj.getPricingModeMap();
	}
}
