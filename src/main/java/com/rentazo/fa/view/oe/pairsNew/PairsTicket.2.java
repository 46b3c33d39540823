package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID,
	NSymbolChangedListener,
	LinkedComponent,
	PairsConstants,
	LinkButtonChangedListener,
	ChangeListener {

	private CellConstraints cell = new CellConstraints();
	private PairsFrame parentFrame = null; // as opposed to click ticket pnl
	private PairsClickTicketFrame parentClickFrame = null;
	private PairsTicketPrefs prefs = null;
	private PairsToolBar pairsToolBar = null;
	private ReferenceIDPanel refIDPanel = null;
	private HeaderPanel headerPanel = null;
	private ExecuteOrderPanel executeOrderPanel = null;
	private ActivationRulePanel activationRulePanel = null;
	private OrderSummaryPanel orderSummaryPanel = null;
	private TargetSummaryPanel targetSummaryPanel = null;
	private JPanel pairsQWPanel = null;
	private PairsQW pairsQW = null;
	private JPanel mainPanel = null;
	private JPanel mainStylePanel = null; // contains the leg and basket panels based on style
	private final List<LegInfo> legList = new ArrayList<LegInfo>();
	private final BasketInfo basketInfo = new BasketInfo();
	private PairsSizeCalculator pairsSizeCalculator = null;
	private ShowWhat showWhat = new ShowWhat();
	private PairsLookupBar pairsLookupBar = null;
	private UpdateQuotesTimer updateQuotesTimer = new UpdateQuotesTimer();
	private PairsOEChangeOrderMessage pairsChangeOrderMsg = null;
	private PairsTargetOrderMessage pairsTargetMsg = null;
	private final List<String> legFieldNames = new ArrayList<String>();
	private final List<String> basketRuleFieldNames = new ArrayList<String>();

	private AtomicBoolean disposed = new AtomicBoolean(false);

	@Override
	public void cleanup() {

		// The compare-and-set lets only the first call run the teardown, so repeated or concurrent
		// calls never dispose anything twice.
		if (disposed.compareAndSet(false, true)) {

			// Any exception skips the remaining steps, and because the flag is already set,
			// cleanup will not run them again.
			try {

				print("cleanup");

				loadFromMonitoredPair(null, null);

				if (updateQuotesTimer != null) {
					updateQuotesTimer.stop();
				}

				removeListeners();

				if (pairsChangeOrderMsg != null) {
					pairsChangeOrderMsg.dispose();
				}

				if (pairsTargetMsg != null) {
					pairsTargetMsg.dispose();
				}

				if (orderSummaryPanel != null) {
					orderSummaryPanel.dispose();
				}
				if (targetSummaryPanel != null) {
					targetSummaryPanel.dispose();
				}

				for (LegInfo info : legList) {
					info.dispose();
				}

				basketInfo.dispose();

				if (headerPanel != null) {
					headerPanel.dispose();
				}

				if (executeOrderPanel != null) {
					executeOrderPanel.dispose();
				}

				if (activationRulePanel != null) {
					activationRulePanel.dispose();
				}

				if (pairsLookupBar != null) {
					pairsLookupBar.dispose();
				}

				if (pairsQW != null) {
					pairsQW.dispose();
				}

				// showWhat and refIDPanel are disposed only when the toolbar exists.
				if (pairsToolBar != null) {

					if (showWhat != null) {
						showWhat.dispose();
					}

					if (refIDPanel != null) {
						refIDPanel.dispose();
					}

					pairsToolBar.disposePlus();
				}

				if (pairsSizeCalculator != null) {
					pairsSizeCalculator.dispose();
				}

				// The superclass is disposed only after every child panel and helper has been
				// disposed.
				super.dispose();

				// garbage collection
				pairsToolBar = null;
				// These fields are cleared after disposal, so nothing below this point may use
				// them. legList and basketInfo are final and stay referenced.
				refIDPanel = null;
				pairsTargetMsg = null;
				pairsChangeOrderMsg = null;
				pairsLookupBar = null;
				pairsQW = null;
				targetSummaryPanel = null;
				activationRulePanel = null;
				orderSummaryPanel = null;
				executeOrderPanel = null;
				headerPanel = null;
				pairsSizeCalculator = null;
				parentFrame = null;
				parentClickFrame = null;
			} catch (Exception e) {
				error("Error disposing view", e);
			}
		}
	}

	private void setViewStyle(int viewStyle) {
		// The quote panel is removed first so it is never added twice. It is added back only when
		// market data is enabled and leg quotes are shown.
		mainPanel.remove(pairsQWPanel);
		if (isMarketDataEnabled() && prefs.isShowLegQuotes()) {
			mainPanel.add(pairsQWPanel, BorderLayout.SOUTH);
		}

		// Style 0 is horizontal. Any other value gives the vertical layout.
		if (viewStyle == 0) {
			legViewHorizontal();
		} else {
			legViewVertical();
		}

		activationRulePanel.setVisible(prefs.isShowActivationRule());

		View.changeFontStatic(mainStylePanel, prefs.getViewFont());

		// The style panel's contents were just replaced, so it must be laid out again before it
		// repaints.
		mainStylePanel.invalidate();
		mainStylePanel.validate();

		repaint();
	}

	private void updatePrefSides() {
		for (LegInfo legInfo : legList) {
			legInfo.updatePrefSide();
		}
	}

	private void legViewHorizontal() {

		executeOrderPanel.updateBasketPanel();

		JPanel legsPanel = getHorizontalLegsPanel();

		JPanel panel = new JPanel(new FormLayout("fill:[300px,default]:grow",
			"default, default, default, default, default, default, default"));

		// The seven rows match cell indices 1 to 7. An empty row takes no height, so panels that
		// are not added leave no gap.
		panel.add(pairsSizeCalculator.getCalculatorPanel(), cell.xy(1, 1));
		panel.add(legsPanel, cell.xy(1, 2));

		panel.add(new NCollapsiblePanel(executeOrderPanel),
			cell.xy(1, 3));

		// Row 4 (order summary) is only used by change tickets. Row 5 (target summary) is used by
		// both change and target tickets.
		if (isChangeTicket()) {
			panel.add(orderSummaryPanel, cell.xy(1, 4));
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		} else if (isTargetTicket()) {
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		}

		panel.add(activationRulePanel, cell.xy(1, 6));
		panel.add(basketInfo.algoPanel, cell.xy(1, 7));

		mainStylePanel.removeAll();
		mainStylePanel.add(panel, BorderLayout.CENTER);
	}

	private void legViewVertical() {

		executeOrderPanel.updateBasketPanel();

		List<JPanel> legPanelList = getVerticalLegPanels();
		FormLayout layout = null;

		if (prefs.isShowCalculator()) {
			layout = new FormLayout("default:grow, default:grow, fill:default:grow", "fill:default:grow");
			// Grouping columns 1 and 2 keeps the two leg panels the same width.
			layout.addGroupedColumn(1);
			layout.addGroupedColumn(2);

		} else {
			layout = new FormLayout("default:grow, default:grow, default", "fill:default:grow");
			layout.addGroupedColumn(1);
			layout.addGroupedColumn(2);
		}

		JPanel legsPanel = new JPanel(layout);

		String leg1NumberString = "Leg 1";
		// This needs at least two legs. Only the first two are shown side by side.
		JPanel leg1Panel = legPanelList.get(0);
		leg1Panel.setBorder(ViewDefaults.getTitleBorder(leg1NumberString, 0));

		String leg2NumberString = "Leg 2";
		JPanel leg2Panel = legPanelList.get(1);
		leg2Panel.setBorder(ViewDefaults.getTitleBorder(leg2NumberString, 0));

		legsPanel.add(leg1Panel, cell.xy(1, 1));
		legsPanel.add(leg2Panel, cell.xy(2, 1));

		if (prefs.isShowCalculator()) {
			legsPanel.add(pairsSizeCalculator.getCalculatorPanel(), cell.xy(3, 1));
		}

		JPanel legsWrapperPanel = new JPanel(new FormLayout("fill:[300px,default]:grow", "default, default, default"));

		// Row 1 is left empty, because in this style the calculator sits beside the legs.
		legsWrapperPanel.add(legsPanel, cell.xy(1, 2));

		JPanel panel = new JPanel(new FormLayout("fill:default:grow",
			"default, default, default, default, default, default, default"));

		panel.add(legsWrapperPanel, cell.xy(1, 2));

		panel.add(executeOrderPanel, cell.xy(1, 3));

		if (isChangeTicket()) {
			panel.add(orderSummaryPanel, cell.xy(1, 4));
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		} else if (isTargetTicket()) {
			panel.add(targetSummaryPanel, cell.xy(1, 5));
		}

		panel.add(activationRulePanel, cell.xy(1, 6));
		panel.add(basketInfo.algoPanel, cell.xy(1, 7));

		mainStylePanel.removeAll();
		mainStylePanel.add(panel, BorderLayout.CENTER);
	}

	private JPanel getRuleCommonFieldsPanel() {
		JPanel ruleFieldsPanel = new JPanel();

		if (!basketRuleFieldNames.isEmpty()) {
			// The layout starts with a 0px column. Each field then adds a fill column and a 1dlu
			// gap, so fields land in columns 2, 4, 6 and so on. Row 1 holds labels, row 2 is a
			// 1dlu gap, and row 3 holds fields.
			FormLayout layout = new FormLayout("0px", "default, 1dlu, default");
			ruleFieldsPanel.setLayout(layout);

			for (String fieldName : basketRuleFieldNames) {
				FieldWrapper field = basketInfo.getAlgoField(fieldName);
				JComponent labelComp = getFieldLabelComp(field, fieldName, true);

				layout.appendColumn(ColumnSpec.decode("fill:default"));
				int col = layout.getColumnCount();

				if (labelComp != null) {
					ruleFieldsPanel.add(labelComp, cell.xy(col, 1));
				}

				// getAlgoField must return a field for every listed name, because it is used
				// without a null check.
				ruleFieldsPanel.add(field.getComponent(), cell.xy(col, 3));
				layout.appendColumn(ColumnSpec.decode("1dlu"));
			}

			layout.appendColumn(ColumnSpec.decode("4dlu"));
		} else {
			ruleFieldsPanel.setLayout(new BorderLayout());
		}

		return ruleFieldsPanel;
	}

	private JPanel getHorizontalLegsPanel() {

		int startColumn;

		FormLayout legBasicLayout = new FormLayout("3dlu", "default");
		JPanel legBasicPanel = new JPanel(legBasicLayout);

		FormLayout legAlgoLayout = new FormLayout("3dlu", "default");
		JPanel legAlgoPanel = new JPanel(legAlgoLayout);

		// labels

		int r = legBasicLayout.getRowCount();
		int labelRow = r;
		int c;

		// Header labels come from the first leg, so legList must not be empty.
		LegInfo info = legList.get(0);

		// Every data column is followed by one 1dlu gap, which is why the leg rows step by 2.
		// Example: side is column 2, symbol 4 and size 6. With leg limit orders, type is 8, price
		// 10 and short locate 12. Without them, short locate is 8.
		legBasicLayout.appendColumn(ColumnSpec.decode("fill:pref"));
		c = legBasicLayout.getColumnCount();
		legBasicPanel.add(info.sideLabel, cell.xy(c, r));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		startColumn = c;

		legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
		c = legBasicLayout.getColumnCount();
		legBasicPanel.add(info.symbolLabel, cell.xy(c, r));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
		c = legBasicLayout.getColumnCount();
		legBasicPanel.add(info.sizeLabel, cell.xy(c, r));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		if (strategySupportsLegLimitOrders()) {
			legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
			c = legBasicLayout.getColumnCount();
			legBasicPanel.add(info.orderTypePrice.orderTypeLabelH, cell.xy(c, r));
			legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

			legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
			c = legBasicLayout.getColumnCount();
			legBasicPanel.add(info.orderTypePrice.limitPriceLabel, cell.xy(c, r));
			legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));
		}

		// This column holds the short-locate field. Its header label is placed per leg in the loop
		// below.
		legBasicLayout.appendColumn(ColumnSpec.decode("fill:default"));
		legBasicLayout.appendColumn(ColumnSpec.decode("1dlu"));

		// Algo headers are drawn only if the first leg has algo fields. They use row 1, the same
		// as labelRow.
		if (info.legAlgoFields.hasFields()) {
			for (String fieldName : legFieldNames) {
				JComponent label = getFieldLabelComp(info, fieldName);

				legAlgoLayout.appendColumn(ColumnSpec.decode("fill:default"));

				if (label != null) {
					c = legAlgoLayout.getColumnCount();
					legAlgoPanel.add(label, cell.xy(c, r));
				}

				legAlgoLayout.appendColumn(ColumnSpec.decode("1dlu"));
			}
		}

		// A 2dlu spacer separates the header row from the first leg row.
		legBasicLayout.appendRow(RowSpec.decode("2dlu"));
		legAlgoLayout.appendRow(RowSpec.decode("2dlu"));

		// rows

		for (LegInfo info1 : legList) {

			legBasicLayout.appendRow(RowSpec.decode("default"));
			r = legBasicLayout.getRowCount();

			c = startColumn;
			legBasicPanel.add(info1.sideToggle, cell.xy(c, r));

			c += 2;
			legBasicPanel.add(info1.symbolField.getComponent(), cell.xy(c, r));

			c += 2;
			legBasicPanel.add(info1.sizeSpinner, cell.xy(c, r));

			c += 2;
			if (strategySupportsLegLimitOrders()) {
				legBasicPanel.add(info1.orderTypePrice.orderTypeCombo, cell.xy(c, r));

				c += 2;
				legBasicPanel.add(info1.orderTypePrice.limitPriceSpinner, cell.xy(c, r));

				c += 2;
			}

			// The short-locate label goes into the header row, in the short-locate column.
			legBasicPanel.add(info1.shortLocateField.getShortLocateLabel(), cell.xy(c, labelRow));
			legBasicPanel.add(info1.shortLocateField.getShortLocateField(), cell.xy(c, r));

			legBasicLayout.appendRow(RowSpec.decode("1dlu"));

			// A leg without algo fields adds no row to the algo panel.
			if (info1.legAlgoFields.hasFields()) {
				// Column 2 is the first algo field column, after the leading 3dlu column.
				c = 2;

				legAlgoLayout.appendRow(RowSpec.decode("default"));
				r = legAlgoLayout.getRowCount();

				for (String fieldName : legFieldNames) {

					FieldWrapper field = info1.legAlgoFields.getAlgoField(fieldName);

					if (field != null) {
						JComponent fieldComp = field.getComponent();
						if (fieldComp instanceof JCheckBox) {
							// Check boxes are centered in their cell. Other components fill it.
							legAlgoPanel.add(fieldComp, cell.xy(c, r, "C,C"));
						} else {
							legAlgoPanel.add(fieldComp, cell.xy(c, r));
						}
					}

					// The column advances even when a field is missing, so each field stays under
					// its header.
					c += 2;
				}

				legAlgoLayout.appendRow(RowSpec.decode("1dlu"));
			}
		}

		legBasicLayout.appendRow(RowSpec.decode("1dlu"));

		legBasicPanel.setBorder(ViewDefaults.getTitleBorder());

		if (legAlgoPanel != null) {
			legAlgoLayout.appendRow(RowSpec.decode("1dlu"));
			legAlgoPanel.setBorder(ViewDefaults.getTitleBorder());
		}

		// panel

		JPanel legsPanel = new JPanel(new FormLayout("default, fill:default:grow", "fill:default"));

		legsPanel.add(legBasicPanel, cell.xy(1, 1));

		if (legAlgoPanel != null) {
			legsPanel.add(legAlgoPanel, cell.xy(2, 1));
		}

		DividerTitle dividerTitle = ViewDefaults.getTitleDivider(" ", 0);
		JPanel panel = new JPanel(new FormLayout("fill:[300px,default]:grow", "default, default"));
		panel.add(dividerTitle, cell.xy(1, 1));

		panel.add(legsPanel, cell.xy(1, 2));

		return panel;
	}
}
