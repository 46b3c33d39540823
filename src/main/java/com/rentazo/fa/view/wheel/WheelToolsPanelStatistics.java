/*
 * Swing panel that fetches statistics for one wheel from WheelStatisticsTestService and shows them
 * as a per-route table. The user enters a wheel name or uuid, and LastUsedFieldListener records
 * which of the two fields was used last so the GET handler can send only that key. Every service
 * response, including a null one, goes through setWheelStatistics. That method fills in actual
 * percentage weights, builds a fresh view panel and swaps it into mainPanelWrapper. The last
 * response is kept in currentWheel so the pending-order checkbox can rebuild the view without a
 * new request, and an optional one-shot timer clicks the GET button again five seconds after each
 * refresh.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.OrderStatisticsDTO;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.RouteStatisticsDTO;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.WheelStatisticsDTO;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * The constructor sets the service base URL and builds the whole component tree, so the panel is
 * ready once it is added to a container.
 */
class WheelToolsPanelStatistics extends JPanel
{
	/**
	 * One constraints object is reused for every add in initComponents; each xy or xywh call
	 * overwrites its position before it is passed to add.
	 */
	CellConstraints cell = new CellConstraints();

	JTextField wheelUuidField;
	JTextField wheelNameField;
	/**
	 * Last response shown, or null after an empty or failed lookup; the pending-orders checkbox
	 * rebuilds the view from it.
	 */
	WheelStatisticsDTO currentWheel;
	/**
	 * Panel currently in the CENTER of mainPanelWrapper; setWheelStatistics removes it before
	 * adding the replacement, so the wrapper holds one view at a time.
	 */
	JPanel currentViewPanel;

	JPanel mainPanelWrapper;
	/**
	 * Shared placeholder shown at start and whenever a response is null; it is reused rather than
	 * recreated.
	 */
	JPanel emptyPanel = new JPanel(new BorderLayout());

	JCheckBox autoRefresh = new JCheckBox("Auto Refresh", false);
	JCheckBox showPendingOrders = new JCheckBox("Show Individual Pending Orders", false);
	/**
	 * Assigned in initComponents after the auto refresh listener that uses it is registered; that
	 * listener only runs on user action, by which time the timer exists.
	 */
	Timer refreshTimer = null;

	JButton sendButton = new JButton("GET Wheel Statistics");
	JButton clearStatsButton = new JButton("Reset (Clear) Wheel Statistics Totals");
	JButton reloadStatsFromOE = new JButton("Test Reload Wheel Statistics from OE");

	/**
	 * Light tints for negative, zero and positive "Distance Away" cells, used while the label text
	 * is dark.
	 */
	Color negativeDiffColor1 = new Color(240,210,210);
	Color zeroDiffColor1 = new Color(210,225,240);
	Color positiveDiffColor1 = new Color(210,240,210);

	/**
	 * Dark counterparts, chosen in initComponents when the theme's label foreground is bright.
	 */
	Color negativeDiffColor2 = new Color(60,25,25);
	Color zeroDiffColor2 = new Color(25,40,60);
	Color positiveDiffColor2 = new Color(25,60,25);

	/**
	 * Active tints read by diffLabel; they start as the light set.
	 */
	Color negativeDiffColor = negativeDiffColor1;
	Color zeroDiffColor = zeroDiffColor1;
	Color positiveDiffColor = positiveDiffColor1;

	LastUsedFieldListener lastUsedFieldListener = new LastUsedFieldListener();

	public WheelToolsPanelStatistics()
	{
		// Configures the service base URL before any component exists; the GET handler checks for
		// a service instance again on each request.
		this.initWheelStatisticsService();
		JComponent content = initComponents();

		setLayout(new BorderLayout());
		add(content);

		// The theme font is applied after the tree is built so it reaches every child added in
		// initComponents.
		View.changeFontStatic(this, LAFSettings.getThemeFont());
	}

	/**
	 * Returns false and leaves the base URL untouched when no service instance exists. Otherwise
	 * it builds the URL for the service name on port 443 for the master user and stores it on the
	 * service class.
	 */
	public boolean initWheelStatisticsService() {
		if (WheelStatisticsTestService.getInstance() == null) {
			return false;
		}

		final String SERVICE = "algo-wheel-service";
		final String defaultHost = "algo-wheel-service.dev.example";
		String serviceUrl = null;

		HtmlUrlGenerator generator = new HtmlUrlGenerator(SERVICE, "443", false, UserData.getMasterUser());
		serviceUrl = generator.getURLString(defaultHost, SERVICE, 0);
		WheelStatisticsTestService.initBaseURL(serviceUrl);

		return true;
	}

	private JComponent initComponents()
	{
		// Example: a label foreground with luminosity 200 is bright, so the dark tints are swapped
		// in and the light text stays readable on the colored diff cells.
		Color fg = LAFSettings.getLabelFgColor();
		int lum = ImageUtil.getLuminosity(fg);
		if (lum > 128 ) {
			negativeDiffColor = negativeDiffColor2;
			zeroDiffColor = zeroDiffColor2;
			positiveDiffColor = positiveDiffColor2;
		}

		JLabel wheelNameLabel = new JLabel("Wheel Name");
		wheelNameField = new JTextField(12);
		JLabel wheelUuidLabel = new JLabel("Wheel Uuid");
		wheelUuidField = new JTextField(25);

		// Wires focus, mouse and Enter handling on both key fields; the name field starts as the
		// last-used one.
		lastUsedFieldListener.addListeners(wheelNameField, wheelUuidField);

		mainPanelWrapper = new JPanel(new BorderLayout());
		mainPanelWrapper.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		currentViewPanel = emptyPanel;
		mainPanelWrapper.add(currentViewPanel, BorderLayout.CENTER);
		mainPanelWrapper.setBackground(Color.BLUE);

		sendButton.addActionListener(e -> handleGetWheelStatisticsAction());
		reloadStatsFromOE.addActionListener(e -> handleReloadStatsFromOEAction());
		clearStatsButton.addActionListener(e -> handleClearWheelStatisticsAction());
		// Rebuilds from the cached response, so the pending-order rows appear or vanish at once
		// without a server call.
		showPendingOrders.addActionListener(e -> {
			if (currentWheel != null) {
				setWheelStatistics(currentWheel);
			}
		});
		// Checking the box starts a fresh five-second countdown. Unchecking it stops the
		// countdown, which ends the cycle because only a handler run restarts the timer.
		autoRefresh.addActionListener(e -> {
			if (autoRefresh.isSelected()) {
				refreshTimer.restart();
			} else {
				refreshTimer.stop();
			}
		});
		// One-shot, coalescing timer. When it fires it clicks the GET button, shown pressed for
		// 150 ms. The GET handler then restarts it while auto refresh is on, giving a refresh
		// every five seconds plus the request time.
		refreshTimer = new Timer(5000, e -> sendButton.doClick(150));
		refreshTimer.setRepeats(false);
		refreshTimer.setCoalesce(true);

		// Name and uuid share column 3 on rows 2 and 3. The GET button and the auto refresh
		// checkbox each span both rows, and the heading and pending-orders checkbox sit on row 5
		// after a 5dlu gap.
		JPanel requestPanel = new JPanel(new FormLayout("default, 5dlu, default, 3dlu, default, 2dlu, default, 5dlu:grow, default",
				"3dlu, default, default, 5dlu, default"));
		requestPanel.add(wheelNameLabel, cell.xy(1, 2));
		requestPanel.add(wheelNameField, cell.xy(3, 2));
		requestPanel.add(wheelUuidLabel, cell.xy(1, 3));
		requestPanel.add(wheelUuidField, cell.xy(3, 3));
		requestPanel.add(sendButton, cell.xywh(5,2,1,2,"C,C"));
		requestPanel.add(autoRefresh, cell.xywh(7,2,1,2,"C,C"));
		JLabel wheelStatisticsLabel = new JLabel("Wheel Statistics");
		requestPanel.add(wheelStatisticsLabel, cell.xywh(1, 5, 5, 1));
		requestPanel.add(showPendingOrders, cell.xywh(7, 5, 3, 1,"R,C"));

		LAFButtonbarPanel buttons = new LAFButtonbarPanel(new FormLayout("5dlu, fill:default:grow, default, 5dlu, default, 5dlu",
				"1dlu, default, 1dlu"));
		buttons.add(clearStatsButton, cell.xy(3, 2));
		buttons.add(reloadStatsFromOE, cell.xy(5, 2));

		// The statistics scroll pane takes the growing row, at least 170dlu tall, between the
		// request panel and the button bar.
		JPanel content = new JPanel(new FormLayout("6dlu, fill:default:grow, 6dlu",
				"4dlu, default, 2dlu, fill:170dlu:grow, 6dlu, default"));
		content.add(requestPanel, cell.xy(2, 2));
		content.add(new JScrollPane(mainPanelWrapper), cell.xy(2, 4));
		content.add(buttons,cell.xywh(1, 6, 3, 1));

		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 6),
				BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		content.setBorder(border);

		return content;
	}

	/**
	 * Key choice, traced: with uuid "u1" and name "w1" and the name field last used, only the name
	 * is sent. If the name field was last used but is blank, the uuid is sent instead. With both
	 * fields blank no request is made, and the null result clears the view. The click does nothing
	 * when there is no service instance.
	 */
	private void handleGetWheelStatisticsAction()
	{
		if (WheelStatisticsTestService.getInstance() == null) {
			return;
		}
		String uuid = wheelUuidField.getText().trim();
		String name = wheelNameField.getText().trim();
		Component comp = lastUsedFieldListener.getLastField();
		if (comp != null) {
			if (comp == wheelUuidField && uuid != null && !uuid.isEmpty()) {
				name = null;
			}
			if (comp == wheelNameField && name != null && !name.isEmpty()) {
				uuid = null;
			}
		}

		WheelStatisticsDTO response = null;

		if (uuid != null && !uuid.isEmpty()) {
			response = WheelStatisticsTestService.getInstance().sendGetWheelStatisticsRequest(uuid, null);
		} else if (name != null && ! name.isEmpty()) {
			response = WheelStatisticsTestService.getInstance().sendGetWheelStatisticsRequest(null, name);
		}

		// Runs even when response is null, which replaces the view with the empty panel.
		setWheelStatistics(response);
		// Restarting here rather than in the timer puts the next refresh five seconds after this
		// response is shown.
		if (autoRefresh.isSelected()) {
			refreshTimer.restart();
		}
	}

	/**
	 * Clear and reload act only by uuid and ignore the name field; a blank uuid makes the click do
	 * nothing and keeps the view. Both buttons are enabled only while a non-round-robin wheel is
	 * shown, and showing a wheel writes its uuid into the field.
	 */
	private void handleClearWheelStatisticsAction()
	{
		String uuid = wheelUuidField.getText().trim();

		if (uuid != null && !uuid.isEmpty()) {
			WheelStatisticsDTO response = WheelStatisticsTestService.getInstance().sendClearWheelStatisticsRequest(uuid);
			setWheelStatistics(response);

			if (autoRefresh.isSelected()) {
				refreshTimer.restart();
			}
		}
	}

	/**
	 * Same flow as the clear action, but asks the service to reload the statistics; it shows the
	 * result and schedules the next refresh the same way.
	 */
	private void handleReloadStatsFromOEAction()
	{
		String uuid = wheelUuidField.getText().trim();

		if (uuid != null && !uuid.isEmpty()) {
			WheelStatisticsDTO response = WheelStatisticsTestService.getInstance().sendReloadOEStatisticsRequest(uuid);
			setWheelStatistics(response);

			if (autoRefresh.isSelected()) {
				refreshTimer.restart();
			}
		}
	}

	/**
	 * calculatePercentages must run first, because createViewPanel prints the actual-weight fields
	 * it writes into the DTO. The new panel goes in under BorderLayout.CENTER, and the panel is
	 * revalidated and repainted so the new rows appear at once.
	 */
	private void setWheelStatistics(WheelStatisticsDTO wheelStats) {
		this.calculatePercentages(wheelStats);
		JPanel panel = createViewPanel(wheelStats);
		View.changeFontStatic(panel, LAFSettings.getThemeFont());
		if (currentViewPanel != null) {
			this.mainPanelWrapper.remove(this.currentViewPanel);
		}
		currentWheel = wheelStats;
		currentViewPanel = panel;
		this.mainPanelWrapper.add(currentViewPanel, BorderLayout.CENTER);
		this.invalidate();
		this.revalidate();
		this.repaint();
	}

	private BigDecimal toBigDecimal(BigInteger value) {
		return new BigDecimal(value);
	}

	/**
	 * Writes each route's actual share of orders, shares and notional value, in whole percent,
	 * into the route DTO. Completed and pending totals both count. A null response or route list
	 * leaves everything untouched. The first pass sums the totals because every percentage needs
	 * the wheel-wide total.
	 */
	private void calculatePercentages(WheelStatisticsDTO wheelStats)
	{
		if (wheelStats == null || wheelStats.routeStatistics == null) {
			return;
		}

		long totalOrders = 0;
		long totalShares = 0;
		BigDecimal totalValue = new BigDecimal(0);

		for (RouteStatisticsDTO route : wheelStats.routeStatistics) {
			totalOrders += (route.completedOrderTotals.orders + route.pendingOrderTotals.orders);
			totalShares += (route.completedOrderTotals.shares + route.pendingOrderTotals.shares);
			totalValue  = totalValue.add(toBigDecimal(route.completedOrderTotals.notionalValue))
								   .add(toBigDecimal(route.pendingOrderTotals.notionalValue));
		}

		for (RouteStatisticsDTO route : wheelStats.routeStatistics) {
			route.actualPercentWeightOrders = 0;
			route.actualPercentWeightShares = 0;
			route.actualPercentWeightValue  = 0;

			// A zero total leaves the percentage at 0 instead of dividing by zero. Adding 0.5
			// before the int cast rounds: 1 of 3 orders gives 33.33 + 0.5 = 33.83, so 33, and 2 of
			// 3 gives 67. Three equal routes show 33% each, so the column can sum to 99.
			if (totalOrders != 0) {
				route.actualPercentWeightOrders = (int)(((route.completedOrderTotals.orders + route.pendingOrderTotals.orders) * 100.0) / totalOrders + 0.5);
			}
			if (totalShares != 0) {
				route.actualPercentWeightShares = (int)(((route.completedOrderTotals.shares + route.pendingOrderTotals.shares) * 100.0) / totalShares + 0.5);
			}
			// Notional values are BigInteger, so the value share is computed in BigDecimal, and
			// only a positive total is divided by.
			if (totalValue.compareTo(BigDecimal.ZERO) > 0) {
				BigDecimal routeValue = new BigDecimal(0);
				routeValue = routeValue.add(toBigDecimal(route.completedOrderTotals.notionalValue))
						.add(toBigDecimal(route.pendingOrderTotals.notionalValue));
				routeValue = routeValue.multiply(BigDecimal.valueOf(100));
				// The quotient is rounded half up to a whole percent in a single step. Example:
				// 100 * 1 / 3 gives 33, and 100 * 2 / 3 gives 67.
				routeValue = routeValue.divide(totalValue, 0, RoundingMode.HALF_UP);
				route.actualPercentWeightValue = routeValue.intValue();

			}
		}
	}

	/**
	 * Builds a fresh panel for one response and also syncs the input fields and button states.
	 * Clear and reload are disabled first and re-enabled only for a shown non-round-robin wheel.
	 * For null it blanks the field that was not last used, keeping what the user typed, and
	 * returns the shared empty panel.
	 */
	private JPanel createViewPanel(WheelStatisticsDTO dto)
	{
		this.clearStatsButton.setEnabled(false);
		this.reloadStatsFromOE.setEnabled(false);

		if (dto == null) {
			Component comp = lastUsedFieldListener.getLastField();
			if (comp == wheelNameField) {
				wheelUuidField.setText("");
			} else if (comp == wheelUuidField) {
				wheelNameField.setText("");
			}
			return emptyPanel;
		}

		// schedule types: 0 = orders, 1 = shares, 2 = notional value, 3 = round robin
		final int type = dto.wheelScheduleType;
		// Both keys are written from the response, so after a name lookup the uuid field holds the
		// uuid that clear and reload use.
		wheelNameField.setText(dto.wheelName);
		wheelUuidField.setText(dto.wheelUuid);

		// Round-robin wheels get only a message panel, and the clear and reload buttons stay
		// disabled.
		if (type == 3) {
			JPanel notRoundRobinPanel = new JPanel(new FormLayout("5dlu, center:default:grow, 5dlu", "5dlu, center:default:grow, 5dlu"));
			NLabel label = new NLabel("Wheel Order Statistics are not tracked for Round Robin Wheels");
			label.setFontBold();
			notRoundRobinPanel.add(label, "2,2");
			return notRoundRobinPanel;
		}

		this.clearStatsButton.setEnabled(true);
		this.reloadStatsFromOE.setEnabled(true);
		CellConstraints cell = new CellConstraints();
		// Odd columns are gaps; even columns 2 to 12 hold route, configured weight, description,
		// orders, shares and notional value. Rows are appended as content is added, and row is
		// read from getRowCount, so each add targets the row just appended.
		FormLayout layout = new FormLayout(
				"5dlu, fill:default:grow, 5dlu, center:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu",
				"5dlu, default");

		JPanel panel = new JPanel(layout);
		int row = layout.getRowCount();
		// The column matching the schedule type keeps its normal color and the others are greyed;
		// for type 1, Orders and Notional Value are greyed.
		panel.add(headerLabel(true, "Broker Route", false), cell.xy(2, row, "F,C"));
		panel.add(headerLabel(true, "Weight", true), cell.xy(4, row, "F,C"));
		panel.add(headerLabel(true, "Description", true), cell.xy(6, row, "F,C"));
		panel.add(headerLabel(type == 0, "Orders", true), cell.xy(8, row, "F,C"));
		panel.add(headerLabel(type == 1, "Shares", true), cell.xy(10, row, "F,C"));
		panel.add(headerLabel(type == 2, "Notional Value", true), cell.xy(12, row, "F,C"));

		layout.appendRow(RowSpec.decode("3dlu"));
		layout.appendRow(RowSpec.decode("default"));
		// The wheel totals row is reserved here, right under the header, but filled after the loop
		// once the sums over all routes are known.
		int allTotalsRow = layout.getRowCount();

		long allTotalOrders = 0;
		long allTotalShares = 0;
		BigInteger allTotalValue = new BigInteger("0");

		for (RouteStatisticsDTO route : dto.routeStatistics)
		{
			long totalOrders = route.completedOrderTotals.orders + route.pendingOrderTotals.orders;

			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			panel.add(dividerLabel(), cell.xywh(2, row, 11, 1));

			layout.appendRow(RowSpec.decode("4dlu"));
			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			NLabel brokerRouteLabel = new NLabel(route.destination + ",  " + route.strategy);
			brokerRouteLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
			brokerRouteLabel.setFontBold();
			panel.add(brokerRouteLabel, cell.xy(2, row));
			panel.add(percentLabel(true, Integer.toString(route.percentWeight) + "% "), cell.xy(4, row, "C,C"));
			panel.add(descLabel("Completed Order Totals:"), cell.xy(6, row));
			panel.add(statsLabel(type == 0, Long.toString(route.completedOrderTotals.orders)), cell.xy(8, row));
			panel.add(statsLabel(type == 1, Long.toString(route.completedOrderTotals.shares)), cell.xy(10, row));
			panel.add(statsLabel(type == 2, notionalValueToString(route.completedOrderTotals.notionalValue)), cell.xy(12, row));

			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			panel.add(descLabel("Pending Order Totals:"), cell.xy(6, row));
			panel.add(statsLabel(type == 0, Long.toString(route.pendingOrderTotals.orders)), cell.xy(8, row));
			panel.add(statsLabel(type == 1, Long.toString(route.pendingOrderTotals.shares)), cell.xy(10, row));
			panel.add(statsLabel(type == 2, notionalValueToString(route.pendingOrderTotals.notionalValue)), cell.xy(12, row));

			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			panel.add(descLabel("All Order Totals:"), cell.xy(6, row));
			panel.add(statsTotalLabel(type == 0, Long.toString(route.completedOrderTotals.orders + route.pendingOrderTotals.orders)), cell.xy(8, row));
			panel.add(statsTotalLabel(type == 1, Long.toString(route.completedOrderTotals.shares + route.pendingOrderTotals.shares)), cell.xy(10, row));
			BigInteger routeValueTotal = route.completedOrderTotals.notionalValue.add(route.pendingOrderTotals.notionalValue);
			panel.add(statsTotalLabel(type == 2, notionalValueToString(routeValueTotal)), cell.xy(12, row));

			allTotalOrders += (route.completedOrderTotals.orders + route.pendingOrderTotals.orders);
			allTotalShares += (route.completedOrderTotals.shares + route.pendingOrderTotals.shares);
			allTotalValue = allTotalValue.add(routeValueTotal);

			layout.appendRow(RowSpec.decode("5dlu"));
			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			panel.add(descLabel("Actual Weight Percent:"), cell.xy(6, row));
			panel.add(percentLabel(type == 0, Integer.toString(route.actualPercentWeightOrders) + "%"), cell.xy(8, row, "F,C"));
			panel.add(percentLabel(type == 1, Integer.toString(route.actualPercentWeightShares) + "%"), cell.xy(10, row, "F,C"));
			panel.add(percentLabel(type == 2, Integer.toString(route.actualPercentWeightValue) + "%"), cell.xy(12, row, "F,C"));

			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			panel.add(descLabel("Distance Away:"), cell.xy(6, row));
			// Only the schedule type's column gets a distance, actual minus configured. Actual 27%
			// with configured 25% gives "+2%" in the positive tint. Actual 25% gives "0%" with no
			// plus, since diff <= 0, and the zero tint. Actual 20% gives "-5%". A route with no
			// orders gets a blank cell with no tint.
			if (totalOrders > 0) {
				if (type == 0) {
					int diff = route.actualPercentWeightOrders - route.percentWeight;
					String diffStr = (diff <= 0 ? "" : "+") + Integer.toString(diff) + "%";
					panel.add(diffLabel(type == 0, diffStr), cell.xy(8, row, "F,C"));
				} else 	if (type == 1) {
					int diff = route.actualPercentWeightShares - route.percentWeight;
					String diffStr = (diff <= 0 ? "" : "+") + Integer.toString(diff) + "%";
					panel.add(diffLabel(type == 1, diffStr), cell.xy(10, row, "F,C"));
				} else 	if (type == 2) {
					int diff = route.actualPercentWeightValue - route.percentWeight;
					String diffStr = (diff <= 0 ? "" : "+") + Integer.toString(diff) + "%";
					panel.add(diffLabel(type == 2, diffStr), cell.xy(12, row, "F,C"));
				}
			} else {
				panel.add(diffLabel(false, " "), cell.xy(12, row, "F,C"));
			}

			// Each pending order takes one appended row, so row is advanced by hand instead of
			// being re-read.
			if (this.showPendingOrders.isSelected()) {

				layout.appendRow(RowSpec.decode("5dlu"));
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();

				if (route.pendingOrdersList == null || route.pendingOrdersList.isEmpty()) {
					panel.add(descLabel("Pending Orders:"), cell.xy(6, row));
					panel.add(new JLabel("(none)"), cell.xy(8, row));
				} else {
					panel.add(descLabel("Pending Orders:"), cell.xy(6, row));

					for (OrderStatisticsDTO order : route.pendingOrdersList) {
						layout.appendRow(RowSpec.decode("default"));
						row++;
						panel.add(descLabel(order.id), cell.xy(6, row));
						panel.add(statsLabel(type == 0, Long.toString(order.orders)), cell.xy(8, row));
						panel.add(statsLabel(type == 1, Long.toString(order.shares)), cell.xy(10, row));
						panel.add(statsLabel(type == 2, order.notionalValue.toString()), cell.xy(12, row));
					}
				}
			}
		}

		panel.add(descLabel("Wheel Totals:"), cell.xy(6, allTotalsRow));
		panel.add(statsTotalLabel(type == 0, Long.toString(allTotalOrders)), cell.xy(8, allTotalsRow));
		panel.add(statsTotalLabel(type == 1, Long.toString(allTotalShares)), cell.xy(10, allTotalsRow));
		panel.add(statsTotalLabel(type == 2, notionalValueToString(allTotalValue)), cell.xy(12, allTotalsRow));

		layout.appendRow(RowSpec.decode("5dlu"));

		return panel;
	}

	/**
	 * Bold header, greyed when its column is not the schedule type's measure; every header except
	 * the route column is centered.
	 */
	private JLabel headerLabel(boolean isConfiuredWeightType, String text, boolean center) {
		NLabel label = new NLabel(text);
		label.setFontBold();
		if (center) {
			label.setHorizontalAlignment(JLabel.CENTER);
		}
		if (!isConfiuredWeightType) {
			label.setForeground(LAFSettings.getLabelFgColorDisabled());
		}
		return label;
	}

	/**
	 * Half-size blank label whose bottom border draws the rule that opens each route block,
	 * spanning columns 2 to 12.
	 */
	private JLabel dividerLabel() {
		NLabel label = new NLabel(" ");
		label.setFontSizeAdjustPct(0.5);
		label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
		return label;
	}

	/**
	 * The trailing spaces keep right-aligned text off the next column.
	 */
	private JLabel descLabel(String text) {
		JLabel label = new JLabel(text + "   ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}

	/**
	 * Per-row figure, greyed unless its column is the schedule type's measure.
	 */
	private JLabel statsLabel(boolean isConfiuredWeightType, String text) {
		JLabel label = new JLabel(text + "   ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		if (!isConfiuredWeightType)
		{
			label.setForeground(LAFSettings.getLabelFgColorDisabled());
		}
		return label;
	}

	/**
	 * Like statsLabel, but with a top rule marking a sum, and bold when in the schedule type's
	 * column.
	 */
	private JLabel statsTotalLabel(boolean isConfiuredWeightType, String text) {
		NLabel label = new NLabel(text + "   ");
		label.setHorizontalAlignment(JLabel.RIGHT);

		if (!isConfiuredWeightType) {
			label.setForeground(LAFSettings.getLabelFgColorDisabled());
		} else {
			label.setFontBold();
		}
		label.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));
		return label;
	}

	private JLabel percentLabel(boolean isShowEnabled, String text) {
		NLabel label = new NLabel(text + "  ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		if (!isShowEnabled) {
			label.setForeground(LAFSettings.getLabelFgColorDisabled());
		}
		return label;
	}

	/**
	 * The tint comes from the first character: '-' gets the negative tint, '+' the positive one,
	 * and anything else, such as "0%", the zero tint. Empty text or text starting with a space
	 * stays transparent, and greyed labels never get a tint.
	 */
	private JComponent diffLabel(boolean isConfiuredWeightType, String text) {
		NLabel label = new NLabel(text + "  ");
		label.setHorizontalAlignment(JLabel.RIGHT);

		if (!isConfiuredWeightType) {
			label.setForeground(LAFSettings.getLabelFgColorDisabled());
		} else {
			if (text == null || text.isEmpty() || text.charAt(0) == ' ') {
				// no background - leave panel background
			} else {
				// A JLabel paints its background only when opaque.
				label.setOpaque(true);
				if (text.charAt(0) == '-') {
					label.setBackground(negativeDiffColor);
				} else if (text.charAt(0) == '+') {
					label.setBackground(positiveDiffColor);
				} else {
					label.setBackground(zeroDiffColor);
				}
			}

		}
		return label;
	}

	/**
	 * Groups digits in threes. "1234567" reversed is "7654321"; a comma at index 3 gives
	 * "765,4321", one at 7 gives "765,432,1", and reversing gives "1,234,567". For "123456", x
	 * reaches 7, the length, and stops, so there is no leading comma.
	 */
	private String notionalValueToString(BigInteger value) {
		String digits = value.toString();
		StringBuilder builder = new StringBuilder(digits.length() + 4);
		builder.append(digits);
		builder.reverse();
		// step over the inserted comma plus the next three digits
		for (int x = 3; x < builder.length(); x++, x+=3) {
			builder.insert(x, ',');
		}
		builder.reverse();
		return builder.toString();
	}

	/**
	 * Tracks which of the two key fields the user touched last, through focus, mouse press,
	 * release and click, and the field's action event. The other field is shown in disabled colors
	 * but stays editable. The GET handler and createViewPanel read the result.
	 */
	private class LastUsedFieldListener implements MouseListener, ActionListener, FocusListener
	{
		private final String ENTER_ACTION = "MyEnterAction";
		Component lastField = null;
		JTextField field1;
		JTextField field2;

		void addListeners(JTextField field1, JTextField field2) {
			this.field1 = field1;
			this.field2 = field2;

			field1.addMouseListener(this);
			field1.addActionListener(this);
			field1.addFocusListener(this);

			field2.addMouseListener(this);
			field2.addActionListener(this);
			field2.addFocusListener(this);

			// Enter in either field clicks the GET button, so the user can submit from the field
			// being typed in.
			field1.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), ENTER_ACTION);
			field1.getActionMap().put(ENTER_ACTION, new AbstractAction() {
				@Override public void actionPerformed(ActionEvent e) {
					WheelToolsPanelStatistics.this.sendButton.doClick(150);
				}});

			field2.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), ENTER_ACTION);
			field2.getActionMap().put(ENTER_ACTION, new AbstractAction() {
				@Override public void actionPerformed(ActionEvent e) {
					WheelToolsPanelStatistics.this.sendButton.doClick(150);
				}});

			lastField = field1;
		}

		/**
		 * The last-used field gets normal text colors and the other is greyed; any lastField other
		 * than field1 counts as field2.
		 */
		private void updateState() {
			if (lastField == field1) {
				field1.setForeground(LAFSettings.getTextFgColor());
				field2.setForeground(LAFSettings.getDisabledTextFgColor());
				field1.setBackground(LAFSettings.getTextBgColor());
				field2.setBackground(LAFSettings.getDisabledTextBgColor());
			} else {
				field1.setForeground(LAFSettings.getDisabledTextFgColor());
				field2.setForeground(LAFSettings.getTextFgColor());
				field1.setBackground(LAFSettings.getDisabledTextBgColor());
				field2.setBackground(LAFSettings.getTextBgColor());
			}
		}

		Component getLastField() { return lastField; }

		/**
		 * Tracking focus means tabbing between fields also changes which key is sent.
		 */
		@Override public void focusGained(FocusEvent e) {
			lastField = e.getComponent();
			updateState();
		}
		@Override public void focusLost(FocusEvent e) {}

		@Override public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof Component) {
				lastField = (Component) e.getSource();
				updateState();
			}
		}

		@Override public void mouseClicked(MouseEvent e) {
			if (e.getSource() instanceof Component) {
				lastField = (Component)e.getSource();
				updateState();
			}
		}
		@Override public void mousePressed(MouseEvent e) {
			if (e.getSource() instanceof Component) {
				lastField = (Component)e.getSource();
				updateState();
			}
		}
		@Override public void mouseReleased(MouseEvent e) {
			if (e.getSource() instanceof Component) {
				lastField = (Component)e.getSource();
				updateState();
			}
		}
		@Override public void mouseEntered(MouseEvent e) {}
		@Override public void mouseExited(MouseEvent e) {}
	}
}
