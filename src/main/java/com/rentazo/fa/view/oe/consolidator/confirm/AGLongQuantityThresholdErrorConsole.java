/*
 * Shows a confirmation panel for orders that would push one or more symbols past a day maximum
 * long quantity, and lets the user tick which orders go ahead. Orders are grouped per symbol in
 * AGLongQtyConfirmInfo, which keeps included and excluded lists plus their quantity totals. Each
 * order's checkbox sits in an OrderRowWrapper, which moves the order between those lists. It then
 * asks the group's GroupSummaryPanel to recompute the over quantity, and that panel rebuilds the
 * shared header and the continue button text. Continue writes a confirmation onto every order in
 * both lists; cancel only hides the panel.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityBundle;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AGLongQuantityThresholdErrorConsole extends ErrorConsole {
	/**
	 * Resource strings below are looked up once, at class load, from the AGLongQuantityBundle
	 * resources; the header sentences in updateHeader are literal text and do not come from this
	 * bundle.
	 */
	private static final ResourceHandler resources = ResourceManager.getResourceHandler(AGLongQuantityBundle.class,
	                                                                                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String STARTING_QTY = resources.getResourceString("DAY_MAX_QTY");
	private static final String TRADED_QTY = resources.getResourceString("TRADED_QTY");
	private static final String PENDING_QTY = resources.getResourceString("PENDING_QTY");
	private static final String REMAINING_QTY = resources.getResourceString("REMAINING_QTY");
	private static final String ORDERS_QTY = resources.getResourceString("ORDERS_QTY");
	private static final String CHANGE_ORDERS_QTY = resources.getResourceString("CHANGE_ORDERS_QTY");
	private static final String OVER_QTY = resources.getResourceString("OVER_QTY");
	private static final String SELECT_ALL = resources.getResourceString("SELECT_ALL");
	private static final String EXCLUDE_ALL = resources.getResourceString("EXCLUDE_ALL");
	private static final String CONTINUE = resources.getResourceString("CONTINUE");
	private static final String CONTINUE_OVERFILLS = resources.getResourceString("CONTINUE_OVERFILLS");
	private static final String CANCEL = resources.getResourceString("CANCEL");
	/**
	 * Whole-number format with grouping separators, e.g. 1234567 becomes "1,234,567" and 0 stays
	 * "0".
	 */
	private static final NumberFormat INTEGER_FORMAT = new DecimalFormat("###,##0");

	private JPanel buttonPanel;
	private JButton includeAllButton = new JButton(SELECT_ALL);
	private JButton excludeAllButton = new JButton(EXCLUDE_ALL);
	private JButton continueButton = new JButton(CONTINUE);
	private JButton cancelButton = new JButton(CANCEL);
	/**
	 * Bold header text, rebuilt by updateHeader each time any group's included total changes.
	 */
	private NWrappingLabel headerLabel = new NWrappingLabel();

	/**
	 * One entry per symbol group, sorted in the constructor; read by the layout, the header and
	 * the continue action.
	 */
	private final List<AGLongQtyConfirmInfo> confirmInfoList = new ArrayList<AGLongQtyConfirmInfo>();
	private boolean isChangeOrder = false;
	/**
	 * True when there is more than one group, or a single group holding more than one order; it
	 * only picks singular or plural header wording.
	 */
	private boolean isMultipleOrders = false;
	/**
	 * Every order checkbox across all groups, in layout order; the select-all and exclude-all
	 * buttons walk this list.
	 */
	private List<OrderRowWrapper> wrapperList = new ArrayList<OrderRowWrapper>();

	/**
	 * Per-symbol state: orderList keeps every order ever added, in insertion order, while
	 * includeList and excludeList split those orders and the two totals track their summed
	 * quantities. Callers fill it through include and exclude, and orders are matched by identity,
	 * not equals.
	 */
	public static class AGLongQtyConfirmInfo {
		private final List<OrderConfirmRow> orderList = new ArrayList<OrderConfirmRow>();
		private final List<OrderConfirmRow> includeList = new ArrayList<OrderConfirmRow>();
		private final List<OrderConfirmRow> excludeList = new ArrayList<OrderConfirmRow>();
		private long includeTotalSize = 0;
		private long excludeTotalSize = 0;
		private AGLongQuantityData agData = null;
		private final boolean isChangeOrder;

		public AGLongQtyConfirmInfo(boolean isChangeOrder) {
			this.isChangeOrder = isChangeOrder;
		}

		/**
		 * Prefers the symbol from the attached quantity data and falls back to the first order's
		 * symbol; returns null when neither exists.
		 */
		public SymbolData getSymbolData() {
			if ((agData != null) && (agData.getSymbolData() != null)) {
				return agData.getSymbolData();
			} else if (orderList.size() > 0) {
				return orderList.get(0).getSymbolData();
			} else {
				return null;
			}
		}

		public List<OrderConfirmRow> getOrderList() {
			return orderList;
		}

		/**
		 * Returns a fresh copy, so changes made to the returned list do not reach the internal
		 * list.
		 */
		public List<OrderConfirmRow> getIncludeList() {
			ArrayList<OrderConfirmRow> list = new ArrayList<OrderConfirmRow>();
			list.addAll(includeList);
			return list;
		}

		public List<OrderConfirmRow> getExcludeList() {
			ArrayList<OrderConfirmRow> list = new ArrayList<OrderConfirmRow>();
			list.addAll(excludeList);
			return list;
		}

		/**
		 * Sums both partitions; include and exclude each remove the order from the other list, so
		 * an order is counted at most once.
		 */
		public int getTotalOrderCount() {
			return includeList.size() + excludeList.size();
		}

		/**
		 * Moves an order to the excluded side and shifts its counted size between the totals; a
		 * repeat call does nothing. For a change order, the size is the quantity minus the Long
		 * stored under misc key 250 when that value is present: quantity 700 with 500 stored
		 * counts as 200. An order that was not in includeList is still added to excludeList and to
		 * excludeTotalSize. It is appended to orderList the first time it is seen.
		 */
		public void exclude(OrderConfirmRow excludeOrder) {
			// check if already in excluded list - do nothing if it is
			for (OrderConfirmRow listItem : excludeList) {
				if (listItem == excludeOrder) {
					return;
				}
			}

			long size = excludeOrder.getQuantity();

			if (isChangeOrder) {
				Long origSize = (Long) excludeOrder.getForwardingMessage().getMiscObject(250);
				if (origSize != null) {
					size = size - origSize;
				}
			}

			// take from the includedList and add to the excludeList
			for (int x = 0; x < includeList.size(); x++) {
				OrderConfirmRow listItem = includeList.get(x);
				if (listItem == excludeOrder) {
					// Breaking right after the remove keeps the index loop from stepping past the
					// element that shifts into slot x.
					includeList.remove(x);
					includeTotalSize = includeTotalSize - size;
					break;
				}
			}
			excludeList.add(excludeOrder);
			excludeTotalSize = excludeTotalSize + size;
			// add to OrderList if not already there
			boolean isNew = true;
			for (OrderConfirmRow listItem : orderList) {
				if (listItem == excludeOrder) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				orderList.add(excludeOrder);
			}
		}

		/**
		 * Mirror of exclude. A repeat call is a no-op; otherwise the order leaves excludeList if
		 * it is there, joins includeList, and includeTotalSize grows by the same counted size.
		 * Moving an order back and forth therefore leaves the totals where they started.
		 */
		public void include(OrderConfirmRow includeOrder) {
			// check if already in includeList - do nothing if it is
			for (OrderConfirmRow listItem : includeList) {
				if (listItem == includeOrder) {
					return;
				}
			}

			long size = includeOrder.getQuantity();
			if (isChangeOrder) {
				Long origSize = (Long) includeOrder.getForwardingMessage().getMiscObject(250);
				if (origSize != null) {
					size = size - origSize;
				}
			}

			// take from the excludeList and add to the includeList
			for (int x = 0; x < excludeList.size(); x++) {
				OrderConfirmRow listItem = excludeList.get(x);
				if (listItem == includeOrder) {
					excludeList.remove(x);
					excludeTotalSize = excludeTotalSize - size;
					break;
				}
			}
			includeList.add(includeOrder);
			includeTotalSize = includeTotalSize + size;
			// add to OrderList if not already there
			boolean isNew = true;
			for (OrderConfirmRow listItem : orderList) {
				if (listItem == includeOrder) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				orderList.add(includeOrder);
			}
		}

		/**
		 * Covers both sides, so this total stays the same while orders are toggled between them.
		 */
		public long getTotalOrderSize() {
			return includeTotalSize + excludeTotalSize;
		}

		public long getIncludeTotalOrderSize() {
			return includeTotalSize;
		}

		public long getExcludeTotalOrderSize() {
			return excludeTotalSize;
		}

		public AGLongQuantityData getAGData() {
			return agData;
		}

		public void setAGData(AGLongQuantityData agData) {
			this.agData = agData;
		}

		@Override
		public String toString() {
			String symbol = "";
			if (agData != null) {
				symbol = agData.getSymbolData().getDisplaySymbolString();
			}
			return symbol;
		}
	}

	/**
	 * Ties one checkbox to its order, its group and the group's summary panel. initComponents
	 * assigns the three public fields right after construction; they must be set before the box
	 * can fire, because the listener and setSelected use all three.
	 */
	private static class OrderRowWrapper {
		public AGLongQtyConfirmInfo info;
		public OrderConfirmRow order;
		public GroupSummaryPanel summaryPanel;
		public JCheckBox checkbox = new JCheckBox();

		public OrderRowWrapper() {
			checkbox.setIconTextGap(15);
			checkbox.setSelected(true);
			NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
			// A user click updates the group's partition first and the summary second, so the
			// panel reads the new included total.
			checkbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (checkbox.isSelected()) {
						info.include(order);
					} else {
						info.exclude(order);
					}
					summaryPanel.updateOverQty(info);
				}
			});
		}

		/**
		 * Programmatic counterpart of the click listener, used by the select-all and exclude-all
		 * buttons. JCheckBox.setSelected does not fire action events, so the group and summary are
		 * updated here directly.
		 */
		public void setSelected(boolean selected) {
			checkbox.setSelected(selected);
			if (selected) {
				info.include(order);
			} else {
				info.exclude(order);
			}
			summaryPanel.updateOverQty(info);
		}
	}

	/**
	 * Constructor
	 */
	public AGLongQuantityThresholdErrorConsole(List<AGLongQtyConfirmInfo> infoList, boolean changingOrder) {
		super();

		isChangeOrder = changingOrder;

		// A null list yields a panel with no groups. Otherwise the caller's list is sorted in
		// place with StringComparator and copied. Each group's live order list is then sorted by
		// quantity ascending, with nulls first, and that sort sets the order in which checkbox
		// rows appear.
		if (infoList != null) {
			Collections.sort(infoList, new StringComparator());
			confirmInfoList.addAll(infoList);
			for (AGLongQtyConfirmInfo confirmInfo : confirmInfoList) {
				List<OrderConfirmRow> orderList = confirmInfo.getOrderList();
				Collections.sort(orderList, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						if (o1 == null) {
							return o2 == null ? 0 : -1;
						} else if (o2 == null) {
							return 1;
						}
						OrderConfirmRow order1 = (OrderConfirmRow) o1;
						OrderConfirmRow order2 = (OrderConfirmRow) o2;

						long size1 = order1.getQuantity();
						long size2 = order2.getQuantity();
						if (size1 > size2) {
							return 1;
						} else if (size1 < size2) {
							return -1;
						} else {
							return 0;
						}
					}
				});
			}
		}
		// initComponents already triggers updateHeader through each group's load; this explicit
		// call also covers a null or empty list, where no group exists.
		initComponents();
		updateHeader();
	}

	/**
	 * Initialize components.
	 */
	private void initComponents() {
		// Example: one group with three orders, or two groups with one order each, both give the
		// plural wording.
		isMultipleOrders = false;
		if (confirmInfoList.size() > 1) {
			isMultipleOrders = true;
		} else if (confirmInfoList.size() == 1) {
			AGLongQtyConfirmInfo info = confirmInfoList.get(0);
			if (info.getTotalOrderCount() > 1) {
				isMultipleOrders = true;
			}
		}

		// initialize labels
		Font font = headerLabel.getFont();
		headerLabel.setFont(font.deriveFont(Font.BOLD | font.getStyle()));

		// initialize buttons
		includeAllButton.addActionListener(this);
		excludeAllButton.addActionListener(this);
		continueButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// set up button panel
		CellConstraints cell = new CellConstraints();

		// Continue and cancel go in columns 6 and 8 of the bar returned by getButtonPanel;
		// select-all and exclude-all go in a separate column panel inside the main area.
		buttonPanel = new LAFButtonbarPanel(new FormLayout("5px, default, 5dlu, default, 5dlu:grow, default, 5dlu, default, 5px",
		                                                   "3px, default, 3px"));
		buttonPanel.add(continueButton, cell.xy(6, 2));
		buttonPanel.add(cancelButton, cell.xy(8, 2));

		JPanel buttonPanel2 = new JPanel(new FormLayout("20dlu, fill:default, 5px:grow",
		                                                "15dlu, default, 5dlu, default, 10px:grow"));
		buttonPanel2.add(includeAllButton, cell.xy(2, 2));
		buttonPanel2.add(excludeAllButton, cell.xy(2, 4));

		// top part
		FormLayout layout = new FormLayout("5px, right:[60px, default], 5dlu, fill:default:grow(40), left:default, 5px:grow(60)",
		                                   "5px, default, 5dlu,");
		JPanel mainPanel = new JPanel(layout);
		mainPanel.add(headerLabel, cell.xyw(2, 2, 4));

		for (AGLongQtyConfirmInfo confirmInfo : confirmInfoList) {
			layout.appendRow(RowSpec.decode("5dlu"));

			NLabel symbolLabel = new NLabel();
			symbolLabel.setFontBold();
			SymbolData symbolData = confirmInfo.getSymbolData();
			if (symbolData != null) {
				symbolLabel.setText(symbolData.getDisplaySymbolString());
			}

			GroupSummaryPanel groupHeaderPanel = new GroupSummaryPanel();
			groupHeaderPanel.load(confirmInfo);
			layout.appendRow(RowSpec.decode("top:default"));
			// Called right after appendRow, getRowCount gives the 1-based index of the row just
			// added, which is where the symbol label and summary panel go.
			int row = layout.getRowCount();
			mainPanel.add(symbolLabel, cell.xy(2, row));
			mainPanel.add(groupHeaderPanel, cell.xy(4, row));

			layout.appendRow(RowSpec.decode("5dlu"));
			// Each order adds a checkbox row plus a thin spacer row, and its checkbox starts
			// ticked.
			for (OrderConfirmRow order : confirmInfo.getOrderList()) {
				OrderRowWrapper wrapper = new OrderRowWrapper();
				wrapper.info = confirmInfo;
				wrapper.order = order;
				wrapper.summaryPanel = groupHeaderPanel;
				wrapperList.add(wrapper);

				JCheckBox includeCheckbox = wrapper.checkbox;
				includeCheckbox.setSelected(true);
				includeCheckbox.setText(getOrderString(order));

				// one checkbox row per order
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				mainPanel.add(includeCheckbox, cell.xy(4, row, "L,C"));
				layout.appendRow(RowSpec.decode("1dlu"));
			}
			layout.appendRow(RowSpec.decode("5dlu"));
		}
		int row = layout.getRowCount();
		// The select/exclude column spans from row 3 through the last appended row: with 20 rows
		// it covers rows 3 to 20, a height of 18.
		mainPanel.add(buttonPanel2, cell.xywh(5, 3, 1, row - 2));

		// build frame
		setLayout(new BorderLayout());
		add(mainPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Select-all and exclude-all return early, so the panel stays open; continue and cancel
		// both fall through to setVisible(false).
		Object source = e.getSource();
		if (source == includeAllButton) {
			for (OrderRowWrapper wrapper : wrapperList) {
				wrapper.setSelected(true);
			}
			return;
		} else if (source == excludeAllButton) {
			for (OrderRowWrapper wrapper : wrapperList) {
				wrapper.setSelected(false);
			}
			return;
		} else if (source == continueButton) {
			// Continue marks every order in both lists as long-threshold confirmed at its current
			// quantity, passing a different checked flag for each list; it iterates the copies
			// returned by getExcludeList and getIncludeList.
			for (AGLongQtyConfirmInfo confirmInfo : confirmInfoList) {
				List<OrderConfirmRow> excludeList = confirmInfo.getExcludeList();
				for (OrderConfirmRow order : excludeList) {
					order.setChecked(true, true);
					order.setLongThresholdConfirmed(true, order.getQuantity());
				}
				List<OrderConfirmRow> includeList = confirmInfo.getIncludeList();
				for (OrderConfirmRow order : includeList) {
					order.setChecked(false, true);
					order.setLongThresholdConfirmed(true, order.getQuantity());
				}
			}
		} else if (source == cancelButton) {
		// do nothing
		}
		setVisible(false);
	}

	@Override
	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	@Override
	public void dispose() {
	// nothing to clean up
	}

	/**
	 * Picks the header wording from the change-order and multiple-order flags, then appends the
	 * display symbol of each group whose included total exceeds its remaining long quantity,
	 * separated by commas. Example: with 1,000 remaining, an included total of 1,500 lists the
	 * symbol and 800 does not. If any group is over, continue switches to the overfills text.
	 */
	private void updateHeader() {
		StringBuilder message = new StringBuilder();
		if (isChangeOrder) {
			if (isMultipleOrders) {
				message.append("The following Change Orders will exceed the Day Maximum Long Quantity:");
			} else {
				message.append("The following Change Order will exceed the Day Maximum Long Quantity:");
			}
		} else if (isMultipleOrders) {
			message.append("The following Orders will exceed the Day Maximum Long Quantity:");
		} else {
			message.append("The following Order will exceed the Day Maximum Long Quantity:");
		}
		message.append("   ");
		int overCount = 0;
		for (AGLongQtyConfirmInfo confirmInfo : confirmInfoList) {
			AGLongQuantityData data = confirmInfo.getAGData();
			long orderSize = confirmInfo.getIncludeTotalOrderSize();
			long overQty = orderSize - data.getRemainingLongQuantity();
			if (overQty > 0) {
				overCount++;

				SymbolData symbolData = confirmInfo.getSymbolData();
				if (symbolData != null) {
					if (overCount > 1) {
						message.append(",  ");
					}
					message.append(symbolData.getDisplaySymbolString());
				}
			}
		}
		headerLabel.setText(message.toString());

		if (overCount > 0) {
			continueButton.setText(CONTINUE_OVERFILLS);
		} else {
			continueButton.setText(CONTINUE);
		}
	}

	/**
	 * Per-group box with two label/value columns: starting, traded and pending quantities on the
	 * left; remaining, order and over quantities on the right. As an inner class it reads
	 * isChangeOrder and calls updateHeader on the console.
	 */
	private class GroupSummaryPanel extends JPanel {
		/**
		 * A positive over quantity is drawn in this red-tinted blend of the label colour.
		 */
		private Color overColor = LAFTheme.blendColor(Color.RED, LAFSettings.getLabelFgColor(), .75, .25);
		private Color fgColor = LAFSettings.getReadOnlyLabelColor();

		private final JLabel startingQtyLabel = new JLabel(STARTING_QTY);
		private final JLabel tradedQtyLabel = new JLabel(TRADED_QTY);
		private final JLabel pendingQtyLabel = new JLabel(PENDING_QTY);
		private final JLabel remainingQtyLabel = new JLabel(REMAINING_QTY);
		private final JLabel orderQtyLabel = new JLabel(ORDERS_QTY);
		private final JLabel overQtyLabel = new JLabel(OVER_QTY);
		private final NLabel startingQtyValueLabel = new NLabel();
		private final NLabel tradedQtyValueLabel = new NLabel();
		private final NLabel pendingQtyValueLabel = new NLabel();
		private final NLabel remainingQtyValueLabel = new NLabel();
		private final NLabel orderQtyValueLabel = new NLabel();
		private final NLabel overQtyValueLabel = new NLabel();

		public GroupSummaryPanel() {
			super();
			initComponents();
		}

		private void initComponents() {
			// isChangeOrder is read when the panel is built, so it must be set first, as the
			// console constructor does before initComponents.
			if (isChangeOrder) {
				orderQtyLabel.setText(CHANGE_ORDERS_QTY);
			}
			overQtyValueLabel.setFontBold();

			startingQtyValueLabel.setForeground(fgColor);
			tradedQtyValueLabel.setForeground(fgColor);
			pendingQtyValueLabel.setForeground(fgColor);
			remainingQtyValueLabel.setForeground(fgColor);
			orderQtyValueLabel.setForeground(fgColor);
			overQtyValueLabel.setForeground(fgColor);

			CellConstraints cell = new CellConstraints();
			FormLayout layout = new FormLayout("default, 10dlu, fill:[60px,default], 20dlu, default, 5dlu, fill:[60px,default]",
			                                   "default, 1dlu, default, 1dlu, default");
			// Grouping columns 3 and 7 gives both value columns the same width.
			layout.addGroupedColumn(3);
			layout.addGroupedColumn(7);
			JPanel mainPanel = this;
			mainPanel.setLayout(layout);
			mainPanel.add(startingQtyLabel, cell.xy(1, 1));
			mainPanel.add(startingQtyValueLabel, cell.xy(3, 1));
			mainPanel.add(tradedQtyLabel, cell.xy(1, 3));
			mainPanel.add(tradedQtyValueLabel, cell.xy(3, 3));
			mainPanel.add(pendingQtyLabel, cell.xy(1, 5));
			mainPanel.add(pendingQtyValueLabel, cell.xy(3, 5));

			mainPanel.add(remainingQtyLabel, cell.xy(5, 1));
			mainPanel.add(remainingQtyValueLabel, cell.xy(7, 1));
			mainPanel.add(orderQtyLabel, cell.xy(5, 3));
			mainPanel.add(orderQtyValueLabel, cell.xy(7, 3));
			mainPanel.add(overQtyLabel, cell.xy(5, 5));
			mainPanel.add(overQtyValueLabel, cell.xy(7, 5));
			mainPanel.setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(""), BorderFactory.createEmptyBorder(0,
			                                                                                                                        5, 1,
			                                                                                                                        5)));
		}

		/**
		 * Fills the four fixed quantities once from the group's data; the order and over values
		 * are then set by updateOverQty, which runs again on every toggle.
		 */
		public void load(AGLongQtyConfirmInfo confirmInfo) {
			AGLongQuantityData data = confirmInfo.getAGData();
			startingQtyValueLabel.setText(INTEGER_FORMAT.format(data.getStartingLongQuantity()));
			tradedQtyValueLabel.setText(INTEGER_FORMAT.format(data.getTradedNetQuantity()));
			pendingQtyValueLabel.setText(INTEGER_FORMAT.format(data.getPendingLongQuantity()));
			remainingQtyValueLabel.setText(INTEGER_FORMAT.format(data.getRemainingLongQuantity()));
			updateOverQty(confirmInfo);
		}

		/**
		 * Over equals the included total minus the remaining quantity, floored at 0. With 1,000
		 * remaining, 1,500 included shows 500 in the over colour, and 800 included shows 0 in the
		 * normal colour. Each call also rebuilds the console header, since a change in any group
		 * can alter the overfill list.
		 */
		public void updateOverQty(AGLongQtyConfirmInfo confirmInfo) {
			AGLongQuantityData data = confirmInfo.getAGData();
			long orderSize = confirmInfo.getIncludeTotalOrderSize();
			long overQty = orderSize - data.getRemainingLongQuantity();

			if (overQty < 0) {
				overQty = 0;
			}
			if (overQty <= 0) {
				overQtyValueLabel.setForeground(fgColor);
			} else {
				overQtyValueLabel.setForeground(overColor);
			}
			orderQtyValueLabel.setText(INTEGER_FORMAT.format(orderSize));
			overQtyValueLabel.setText(INTEGER_FORMAT.format(overQty));
			// Invalidating the value label before validate lets a longer number widen the grouped
			// value columns.
			overQtyValueLabel.invalidate();
			updateHeader();
			validate();
			repaint();
		}
	}

	/**
	 * Builds a checkbox caption of side, quantity, optional "(was ...)", symbol, "at" price and
	 * "on account" name, with a double space between parts. The "(was ...)" part appears only for
	 * change orders whose quantity differs from the Long under misc key 250; when that key is
	 * absent, the earlier value defaults to 0.
	 */
	private String getOrderString(OrderConfirmRow order) {
		SymbolData symbolData = order.getSymbolData();
		String symbol = symbolData.getDisplaySymbolString();

		long size = order.getQuantity();

		long origSize = 0;
		if (isChangeOrder) {
			Long origSizeL = (Long) order.getForwardingMessage().getMiscObject(250);
			if (origSizeL != null) {
				origSize = origSizeL;
			}
		}

		OEMessageAccount account = order.getAccountMessage();
		// Account type defaults to 1 when there is no account or reading the type throws; it is
		// passed with the side to NewOrderVerifier to get the side text.
		int accountType = 1;
		String accountName = "";
		if (account != null) {
			accountName = account.getDisplayName();
			try {
				accountType = account.getAccountType();
			} catch (Exception e) {
			// do nothing
			}
		}

		// build price string
		String price = "";
		BigDecimal priceBD = order.getPrice();
		double priceDouble = priceBD.doubleValue();
		// Symbols with a non-decimal display base are formatted using both the server and display
		// price bases; decimal symbols use the plain dollar rounding.
		if (!NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) {
			price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble,
			                                                    symbolData.getServerPriceBase(),
			                                                    symbolData.getDisplayPriceBase());
		} else { // decimal
			price = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble);
		}
		// UI field 27 may hold a plain Integer or an OEFieldOrderType; in either form, codes 0, 4
		// and 255 replace the price text with "MKT".
		Object objOrderType = order.getUiValue(Integer.valueOf(27));
		if (objOrderType instanceof Integer) {
			int orderType = ((Integer) objOrderType).intValue();
			if ((orderType == 0) || (orderType == 4) || (orderType == 255)) {
				price = "MKT";
			}
		} else if (objOrderType instanceof OEFieldOrderType) {
			OEFieldOrderType orderTypeField = (OEFieldOrderType) objOrderType;
			int orderType = orderTypeField.getInteger();
			if ((orderType == 0) || (orderType == 4) || (orderType == 255)) {
				price = "MKT";
			}
		}

		// get side string
		int side = order.getSide();
		String sideStr = NewOrderVerifier.getTradeTypeString(side, accountType);

		// build display string
		StringBuilder message = new StringBuilder();
		if (isChangeOrder) {
			if (origSize != size) {
				message.append(sideStr)
				       .append("  ")
				       .append(INTEGER_FORMAT.format(size))
				       .append("  (was ")
				       .append(INTEGER_FORMAT.format(origSize))
				       .append(")  ")
				       .append(symbol);
			} else {
				message.append(sideStr)
				       .append("  ")
				       .append(INTEGER_FORMAT.format(size))
				       .append("  ")
				       .append(symbol);
			}
		} else {
			message.append(sideStr)
			       .append("  ")
			       .append(INTEGER_FORMAT.format(size))
			       .append("  ")
			       .append(symbol);
		}
		if (price != null) {
			message.append("  at  ").append(price);
		}
		// With no account, the name is empty and the caption ends with "on account  ".
		message.append("  on account  ").append(accountName);

		return message.toString();
	}
}
