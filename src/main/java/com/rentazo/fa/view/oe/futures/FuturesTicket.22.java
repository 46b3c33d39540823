package com.rentazo.fa.view.oe.futures;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuturesTicket extends OEView
	implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener,RESTExampleImportTemplate {

	private enum LayoutStyle {
		RowLayoutTopLabels,
		RowLayoutLeadingLabels,
		ColumnLayoutLeftAlignLabels,
		ColumnLayoutRightAlignLabels
	}

	private static final Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);
	private final CellConstraints cell = new CellConstraints();

	private final JLabel jlLeaves2 = new LAFFocusLabel("Leaves");
	protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
	protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
	protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
	protected final JTextField memoTextField = new JTextField();
	protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
	protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

	protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
	protected final JTextField customText1 = new JTextField();
	protected final JTextField customText2 = new JTextField();
	protected final JTextField customText3 = new JTextField();

	protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
	private boolean isChangeTicket = false;

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);



	/**
	 * Rebuilds the broker strategy parameter panel for the current destination and strategy, then
	 * refreshes order types, button colours, height and OK-button state, in that order, after the
	 * panel content is known.
	 */
	protected void updateBrokerStrategySettingsPanel() {
		futuresLog.debug("");

		OEFieldDestination destination = null;
		String strategyName = null;

		if (isCustomDest) {
			destination = customDestParent;
			strategyName = customDestStrategy;
		} else {
			destination = getSelectedDestination(false);
			strategyName = exDestCombo.getSelectedStrategyName();
		}
		// A strategy named "None" in any letter case counts as no strategy.
		if ((strategyName != null) &&
			(strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING))) {
			strategyName = null;
		}

		enableSendButtons(true);

		HashMap<String,Object> customData = new HashMap<String,Object>();
		customData.put("USE_CUSTOM_FUTURES_TIME_FIELD", Boolean.TRUE);
		updateAlgoStrategyFieldsView(this,getSymbolData(), destination, strategyName, isChangeTicket, customData);

		if (algoStrategyParametersPanel != null) {
			boolean show = true;
			// The panel is hidden when no strategy view exists, or when a custom destination has
			// parameters marked not viewable.
			if (currentAlgoStrategyView == null) { // no broker strategy selected
				show = false;
			}

			if (isCustomDest && !isViewableParams) {
				show = false;
			}

			if (show) {
				algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
				// With a button bar the panel gets 5 pixels of padding above as well as below;
				// without one, only below.
				if (hasButtonBar()) {
					algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
				} else {
					algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
				}
			} else {
				algoStrategyParametersPanel.updateAlgoStrategyView(null);
				algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
			}

		}
		checkUpdateStrategyOrderTypes(destination);
		setRenderedButtonsColor();
		packVertically();
		notifyOKButton();
	}

	@Override
	public SpinnerSkin.StyledPriceSpinner getLimitPriceField() {
		return limitPriceField;
	}

	@Override
	public List<PriceIncrementEditor> getLimitPriceFields() {
		// The main limit field is always first; buy and sell limit fields are added only when in
		// use.
		List<PriceIncrementEditor> list = new ArrayList<PriceIncrementEditor>();
		list.add(limitPriceField);
		if (isBuyLimitPriceFieldUsed()) {
			list.add(buyLimitPriceField);
		}
		if (isSellLimitPriceFieldUsed()) {
			list.add(sellLimitPriceField);
		}
		return list;
	}

	@Override
	public NeoDestinationComboBox getDestinationCB() {
		return destinationCombo;
	}

	@Override
	public AlgoStrategyComboBox getExDestCB() {
		return exDestCombo;
	}

	@Override
	public OrderTypeComboBox getOrderTypeCB() {
		return orderTypeCombo;
	}

	@Override
	public OETermComboBox getExpireCB() {
		return expireCombo;
	}

	@Override
	public SizeIncrementEditor getSizeField() {
		return sizeField;
	}

	@Override
	public PriceIncrementEditor getStopPriceField() {
		return stopPriceField;
	}

	@Override
	public JComboBox getPeggingCB() {
		// This ticket has no pegging control and returns null, as do the other getters here that
		// return null; callers must handle null.
		return null;
	}

	@Override
	public PriceIncrementEditor getPegOffsetField() {
		return null;
	}

	@Override
	public INCAIncrementEditor getReserveField() {
		return displaySizeField;
	}

	@Override
	public INCAIncrementEditor getMinFillField() {
		return null;
	}

	@Override
	public PriceIncrementEditor getDiscrOffsetField() {
		return null;
	}

	/**
	 * No extra fields to expand on this ticket.
	 */
	@Override
	public void viewMore() {}

	@Override
	public SizeIncrementEditor getDiscrQtyField() {
		return null;
	}

	@Override
	public void setOEActionShortLocate(String shortLocate) {
		// not used
	}

	@Override
	public String getOEActionShortLocate() {
		return null;
	}

	@Override
	public void setOEActionApprovalCode(String shortLocate) {
		// not used
	}

	@Override
	public String getOEActionApprovalCode() {
		return null;
	}

	@Override
	public JCheckBox getReserveCheckBox() {
		return displaySizeCheckBox;
	}

	@Override
	public JCheckBox getDiscrOffsetCheckBox() {
		return null;
	}

	@Override
	public JCheckBox getDiscrQtyCheckBox() {
		return null;
	}

	@Override
	public ActiveCurrencyComboBox getSettlementCcyCB() {
		return null;
	}

	@Override
	public EnumComboBox getSettlementTypeCB() {
		return null;
	}

	@Override
	public String setOEActionSubAccountRelatedFields(OrderAttributes attributes) {
		String error = null;
		StringAttribute attr = null;
		// Sub-account values load only when the feature is enabled and the layout contains the
		// sub-account field, and only if the attributes carry that entry.
		if (OESubAccountsData.isFeatureEnabled() && isLayoutFieldUsed("field.subAccount")) {
			attr = (StringAttribute)attributes.get(1327);
			if (attr != null) {
				// Custom texts and memo are cleared before the sub-account loads, so the steps
				// below start from empty fields.
				customText1.setText("");
				customText2.setText("");
				customText3.setText("");
				memoTextField.setText("");
				boolean success = subAccountCombo.loadFromAttributes(attributes);
				// An error is reported only when nothing ends up selected and the load also
				// reported failure.
				if (subAccountCombo.getSelectedIndex()
					!= -1) {
					updateSubAccountDependentFields();
				} else if (!success) {
					error = "The SubAccount configured in the action is not available.";
				}
			}
		}
		// Custom texts are applied after the sub-account step, so values from the attributes are
		// written last.
		if (isLayoutFieldUsed("field.custom.text1")) {
			setCustomTextFromAttr(customText1, attributes.get(1318));
		}
		if (isLayoutFieldUsed("field.custom.text2")) {
			setCustomTextFromAttr(customText2, attributes.get(1319));
		}
		if (isLayoutFieldUsed("field.custom.text3")) {
			setCustomTextFromAttr(customText3, attributes.get(1563));
		}
		if (isLayoutFieldUsed("field.memo")) {
			attr = (StringAttribute)attributes.get(883);
			if (attr != null) {
				String memo = attr.toString();
				// An empty memo leaves the field as it is; the caret goes to 0 so a long memo
				// shows its start.
				if (Util.isNotEmpty(memo)) {
					memoTextField.setText(memo);
					memoTextField.setCaretPosition(0);
				}
			}
		}
		// Null means the attributes were applied without error.
		return error;
	}

	/* ******************
	 * Inner classes
	 * ****************** */

	// Holds the size spinner and, on a change ticket, the leaves spinner laid out per the layout style.
	class SizeLeavesComp extends JPanel {
		/**
		 * Both spinners are editable until updateDefaults applies the preferences.
		 */
		private boolean editSizeInChangeMode = true;
		private boolean editLeavesInChangeMode = true;
		protected final SpinnerSkin.StyledSizeSpinner jtfLeaves = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
		private final JPanel leavesLabelPanel;
		// guards against re-entrant value updates
		private AtomicBoolean settingValue = new AtomicBoolean(false);
		private LayoutStyle layoutStyle = LayoutStyle.RowLayoutLeadingLabels;

		public SizeLeavesComp() {
			super(new FormLayout("fill:default:grow", "fill:default:grow"));
			initSpinner(jtfLeaves);
			jtfLeaves.initIncDecClickListener();
			jtfLeaves.setColumns(6);
			jtfLeaves.setName("field.leaves");
			// Leaves stays hidden until a change-ticket layout makes it visible.
			jtfLeaves.setVisible(false);

			leavesLabelPanel = new JPanel(new FormLayout("3dlu, pref, 1dlu", "center:pref:grow"));
			leavesLabelPanel.add(jlLeaves2, cell.xy(2, 1));
			leavesLabelPanel.setVisible(false);

			// Builds the initial layout; with isChangeTicket still false this yields the normal,
			// size-only ticket.
			setLayoutStyle(LayoutStyle.RowLayoutLeadingLabels);
		}

		public void doRevalidate() {
			// Revalidation is deferred to the event thread, so it runs after the current layout
			// change has finished.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SizeLeavesComp.this.invalidate();
					sizeLeavesLabels.doRevalidate();
				}
			});
		}

		public void setLayoutStyle(LayoutStyle style) {
			// The style is stored first because both layout builders read layoutStyle.
			layoutStyle = style;
			if (isChangeTicket) {
				setLayoutStyleChangeTicket();
			} else {
				setLayoutStyleNormalTicket();
			}
			sizeLeavesLabels.setLayoutStyle(style);
			doRevalidate();
		}

		public void setLayoutStyleNormalTicket() {
			jtfLeaves.setVisible(false);
			jtfLeaves.setEnabled(false);
			leavesLabelPanel.setVisible(false);
			sizeField.setEnabled(true);
			// Children are removed and the layout replaced each time, so calling this repeatedly
			// does not stack duplicate components.
			removeAll();
			// A big-button spinner in either column layout is left-aligned instead of stretched to
			// the column width.
			if (sizeField.isBigButtonSpinner()
				&& (layoutStyle == LayoutStyle.ColumnLayoutLeftAlignLabels || layoutStyle == LayoutStyle.ColumnLayoutRightAlignLabels)) {
				setLayout(new FormLayout("left:default:grow", "fill:default:grow"));
			} else {
				setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			}
			add(sizeField, cell.xy(1, 1));
		}

		private void setLayoutStyleChangeTicket() {
			jtfLeaves.setFont(sizeField.getFont());
			jtfLeaves.setVisible(true);
			jtfLeaves.setEnabled(editLeavesInChangeMode);
			sizeField.setEnabled(editSizeInChangeMode);
			leavesLabelPanel.setVisible(false);
			removeAll();
			// Plain spinners and big-button spinners get separate layouts; only the big-button
			// row-with-top-labels layout puts a 4dlu gap between size and leaves.
			if (!sizeField.isBigButtonSpinner()) {
				if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
					setLayout(new FormLayout("fill:default:grow, fill:default:grow", "fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(jtfLeaves, cell.xy(2, 1));
				} else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
					// Only the leading-labels row layout shows the "Leaves" label between the two
					// spinners.
					leavesLabelPanel.setVisible(true);
					setLayout(new FormLayout("fill:default:grow, default, fill:default:grow ", "fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(leavesLabelPanel, cell.xy(2, 1));
					add(jtfLeaves, cell.xy(3, 1));
				} else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow, fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(jtfLeaves, cell.xy(1, 2));
				} else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow, fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(jtfLeaves, cell.xy(1, 2));
				}
			} else if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
				setLayout(new FormLayout("fill:default:grow, 4dlu, fill:default:grow", "fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(jtfLeaves, cell.xy(3, 1));
			} else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
				leavesLabelPanel.setVisible(true);
				setLayout(new FormLayout("fill:default:grow, default, fill:default:grow ", "fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(leavesLabelPanel, cell.xy(2, 1));
				add(jtfLeaves, cell.xy(3, 1));
			} else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
				setLayout(new FormLayout("left:default:grow", "fill:default:grow, fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(jtfLeaves, cell.xy(1, 2));
			} else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
				setLayout(new FormLayout("left:default:grow", "fill:default:grow, fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(jtfLeaves, cell.xy(1, 2));
			}
		}

		public void setColumns(int columns) {
			sizeField.setColumns(columns);
			jtfLeaves.setColumns(columns);
		}

		public void setStyle(SpinnerSkin.Style style) {
			sizeField.setStyle(style);
			jtfLeaves.setStyle(style);
		}

		public void setButtonColor(Color bgColor) {
			sizeField.setButtonColor(bgColor);
			jtfLeaves.setButtonColor(bgColor);
		}

		public void commitEditNotEmpty() {
			sizeField.commitEditNotEmpty();
			jtfLeaves.commitEditNotEmpty();
		}

		public void updateDefaults(OrderEntryDefaults defaults) {
			boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
			boolean editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", false);
			boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves", false);
			// at least the size stays editable
			if (!editSize && !editLeaves && !editBoth) {
				editSize = true;
			}
			// The combined preference turns on both spinners; for example editSize=false,
			// editLeaves=false, editBoth=true enables size and leaves alike.
			editSizeInChangeMode = editSize || editBoth;
			editLeavesInChangeMode = editLeaves || editBoth;
			// On a normal ticket the flags are only stored; they take effect when a change-ticket
			// layout is built.
			if (isChangeTicket) {
				jtfLeaves.setEnabled(editLeavesInChangeMode);
				sizeField.setEnabled(editSizeInChangeMode);
			}
		}

		public void addLeavesDocumentListener(DocumentListener listener) {
			jtfLeaves.addDocumentListener(listener);
		}

		public void removeLeavesDocumentListener(DocumentListener listener) {
			jtfLeaves.removeDocumentListener(listener);
		}

		public void init() {
			initSpinnerMinimumSize(sizeField);
			initSpinnerMinimumSize(jtfLeaves);
		}

		public void setEditLeaves(int leaves) {
			// If another set is already in progress the new value is dropped, not queued; the flag
			// is cleared only after setValue returns, so a listener reacting to this change cannot
			// push a value back in.
			if (settingValue.compareAndSet(false, true)) {
				jtfLeaves.setValue(Double.valueOf(leaves));
				settingValue.set(false);
			}
		}

		public int getEditLeaves() {
			// While the leaves spinner is committing an edit its value is not read; -1 is returned
			// instead, so callers must treat -1 as "no value yet" rather than a leaves count.
			if (!jtfLeaves.isCommitting()) {
				return jtfLeaves.getInteger();
			}
			return -1;
		}

		public void setEditSize(int size) {
			if (settingValue.compareAndSet(false, true)) {
				sizeField.setValue(Double.valueOf(size));
				settingValue.set(false);
			}
		}

		public int getEditSize() {
			return sizeField.getInteger();
		}

		public void clearAllFields() {
			// Resets both spinners to zero whether or not leaves is visible.
			sizeField.setValue(Double.valueOf(0.0));
			jtfLeaves.setValue(Double.valueOf(0.0));
		}

		public void setIncrement(double d) {
			sizeField.setIncrement(d);
			jtfLeaves.setIncrement(d);
		}

		public void setIncrement(SymbolData symbolData) {
			// Only the size spinner steps by lot size; leaves uses the symbol's increment without
			// lot-size spinning.
			sizeField.setLotSizeSpinning(true);
			sizeField.setIncrement(symbolData);
			jtfLeaves.setLotSizeSpinning(false);
			jtfLeaves.setIncrement(symbolData);
		}
	}
}
