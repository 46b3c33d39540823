package com.rentazo.fa.view.depthtrade;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomClickPadTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier
{
	/**
	 * Each style is stored in preferences by its preference key, not by the constant name.
	 */
	public enum ViewStyle
	{
		STYLEA("styleA"),
		STYLEAOPTIONS("styleAOptions"),
		STYLEB("styleB"),
		CUSTOM("styleCustom");

		private final String preferenceKey;

		ViewStyle(String preferenceKey)
		{
			this.preferenceKey = preferenceKey;
		}

		public String getPreferenceKey()
		{
			return preferenceKey;
		}

		/**
		 * Matching ignores case. Null comes back for a null or unknown key, so callers must handle
		 * a missing style.
		 */
		public static ViewStyle lookupPreferenceKey(String prefKey)
		{
			if (prefKey != null)
			{
				ViewStyle[] all = values();

				for (ViewStyle item : all)
				{
					if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
					{
						return item;
					}
				}
			}

			return null;
		}
	}

	/* --------------- Constants ---------------- */

	private static final String SYMBOL_LABEL = OrderEntryStrings.SYMBOL_STRING;
	private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;
	private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
	private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;
	private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
	private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
	private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
	public static final ViewStyle DEFAULT_VIEW_STYLE = ViewStyle.STYLEB;

	private final CellConstraints cell = new CellConstraints();

	// Components
	private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
	private final JLabel sizeLabel = new LAFFocusLabel("Size");
	private final JLabel orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);
	private final JLabel orderTypeKeypadLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);
	private final JLabel destinationLabel = new LAFFocusLabel("Destination");
	private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);
	private final JLabel expireLabel = new LAFFocusLabel("Expire");
	private final JLabel expireKeypadLabel = new LAFFocusLabel("Expire");
	private final JLabel memoLabel = new LAFFocusLabel("Memo");
	private final JLabel displaySizeLabel = new LAFFocusLabel("Display Qty");
	private final JLabel lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL);
	private final JLabel bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL);
	private final JLabel askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL);

	private OESymbolTextField symbolField = new OESymbolTextField();
	private final SymbolDescField symbolDescLabel = new SymbolDescField();
	private SizeButtonGrid sizeButtonGrid = null;
	private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
	private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
	private final ExpiresComponent expiresField = new ExpiresComponent();
	private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
	private EnumComboBox settleTypeCombo = new EnumComboBox<>(SettlementType.class, true);

	/**
	 * Seven columns match the width that setViewStyle restores.
	 */
	private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
	private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 7);

	private final HeldCheckBox jcbHeld = new HeldCheckBox();
	private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this, true);
	private final JLabel customText1Label = new LAFFocusLabel("Custom Text 1");
	private final JLabel customText2Label = new LAFFocusLabel("Custom Text 2");
	private final JLabel customText3Label = new LAFFocusLabel("Custom Text 3");
	private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);
	private final JComboBox underlierPosCombo = new JComboBox();
	private final JComboBox optionPosCombo = new JComboBox();

	private final JPanel mainStylePanel = new JPanel();

	private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

	private ViewStyle viewStyle = DEFAULT_VIEW_STYLE;
	private OECustomTicket customTicket = null;

	private boolean wizardCustomTicket = false;

	private void setViewStyle(ViewStyle style, String customTicketKey, boolean init)
	{
		// A wizard ticket forces CUSTOM and keeps the current customTicket as is. Outside the
		// wizard, CUSTOM with init set also keeps the existing customTicket, so it must already be
		// non-null before the containsFieldKey call below.
		if (!wizardCustomTicket)
		{
			if(style == ViewStyle.CUSTOM 
					&& !init)
			{	
				//if settings say custom,but user removed the defined ticket, we revert to DEFAULT_VIEW_STYLE
				customTicket = OECustomTicketUtil.getCustomTicketFromKey (customTicketKey);
				if (customTicket == null)
					style = DEFAULT_VIEW_STYLE;			
			}

			// The CUSTOM fallback above must run before these checks, so a missing custom ticket
			// falls through to DEFAULT_VIEW_STYLE and picks up that style's predefined ticket.
			if (style == ViewStyle.STYLEA)
			{
				customTicket = OECustomClickPadTicketDefs.getStyleATicket();
			}

			if (style == ViewStyle.STYLEAOPTIONS)
			{
				customTicket = OECustomClickPadTicketDefs.getStyleAOptionsTicket();
			}
			else if (style == ViewStyle.STYLEB)
			{
				customTicket = OECustomClickPadTicketDefs.getStyleBTicket();
			}
		}
		else
		{
			style = ViewStyle.CUSTOM;
		}

		viewStyle = style;
		sizeButtonGrid.clearCustomSettings();
		updateQtyButtons(getDefaults());	
		// Resetting labels and colors must come before setStyleCustomTicket, which applies the
		// ticket's own labels on top of these defaults.
		resetStyleDefaults(true);

		// Put both spinners back to seven columns and NORMAL style before the ticket is laid out.
		// setStyleCustomTicket switches them to VERTICAL_BIG_BUTTONS only when the ticket has the
		// big-button keys, so skipping this would carry the previous ticket's style over.
		sizeField.setColumns(7);
		displaySizeField.setColumns(7);
		sizeField.setStyle(SpinnerSkin.Style.NORMAL);
		displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);

		setStyleCustomTicket();

		// resetStyleDefaults has just taken the symbol field off the toolbar. It goes back there
		// only when the new ticket has no symbol field of its own.
		if (!customTicket.containsFieldKey("field.symbol"))
		{
			addSymbolFieldToToolbar();
		}

		if (orderMktValueFields != null)
		{
			// Only the market value keys that the layout actually uses are passed on. The set is
			// empty when the ticket shows none of them.
			HashSet<String> usedFieldKeys = new HashSet<String>();

			if (isLayoutFieldUsed("market.field.value.preferred.currency"))
			{
				usedFieldKeys.add("market.field.value.preferred.currency");
			}

			if (isLayoutFieldUsed("market.field.value.symbol.currency"))
			{
				usedFieldKeys.add("market.field.value.symbol.currency");
			}

			if (isLayoutFieldUsed("market.field.%adv"))
			{
				usedFieldKeys.add("market.field.%adv");
			}

			if (isLayoutFieldUsed("market.field.volume"))
			{
				usedFieldKeys.add("market.field.volume");
			}

			if (isLayoutFieldUsed("market.field.$1m-shares"))
			{
				usedFieldKeys.add("market.field.$1m-shares");
			}

			if (isLayoutFieldUsed("market.field.change%"))
			{
				usedFieldKeys.add("market.field.change%");
			}

			orderMktValueFields.initUsedFields(usedFieldKeys);
		}

		adjustDisplaySizeState();
		updateBrokerStrategySettingsPanel();
		initFont(getCurrentFont());

		// Packing is skipped during initialisation and happens only when the style changes later.
		if (!init)
		{
			packVertically();
		}
	}

	public void adjustDisplaySizeState()
	{
		adjustDisplaySizeState(false);
	}

	public void adjustDisplaySizeState(boolean isUserAction)
	{
		// When not driven by the user, the checkbox mirrors the field: any display size of zero or
		// less unchecks it, and the field's enabled state is left alone. A user toggle only
		// enables or disables the field.
		if (!isUserAction)
		{
			int size = displaySizeField.getInteger();
			displaySizeCheckBox.setSelected(size > 0);
		}
		else
		{
			displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
		}
	}

	private void resetStyleDefaults(boolean lastWasCustomTicket)
	{
		symbolLabel.setText(SYMBOL_LABEL);
		symbolDescLabel.setText("(symbol description)");
		removeSymbolFieldFromToolbar();
		sizeLabel.setText("Size");
		destinationLabel.setText("Destination");
		exDestLabel.setText(STRATEGY_LABEL);
		orderTypeLabel.setText(ORDER_TYPE_LABEL);
		orderTypeKeypadLabel.setText(ORDER_TYPE_LABEL);
		expireLabel.setText("Expire");
		expireKeypadLabel.setText("Expire");
		customText1Label.setText("Custom Text 1");
		customText2Label.setText("Custom Text 2");
		customText3Label.setText("Custom Text 3");
		subAccountLabel.setText(SUB_ACCOUNT);
		memoLabel.setText("Memo");
		lastPriceLabel.setText(" " + LAST_LABEL);
		bidPriceLabel.setText(" " + BID_LABEL);
		askPriceLabel.setText(" " + ASK_LABEL);
		displaySizeLabel.setText("Display Qty");
		displaySizeCheckBox.setText("Display");
		displaySizeCheckBox.setToolTipText("Enable/Disable Display Size");

		resetCancelButtonLabels();

		if (orderMktValueFields != null)
		{
			orderMktValueFields.resetLabels();
		}

		// Foreground colors are reset only when asked. setViewStyle always passes true.
		if (lastWasCustomTicket)
		{
			Color labelFg = LAFSettings.getLabelFgColor();
			symbolLabel.setForeground(labelFg);
			sizeLabel.setForeground(labelFg);
			orderTypeLabel.setForeground(labelFg);
			destinationLabel.setForeground(labelFg);
			exDestLabel.setForeground(labelFg);
			expireLabel.setForeground(labelFg);
			memoLabel.setForeground(labelFg);
			customText1Label.setForeground(labelFg);
			customText2Label.setForeground(labelFg);
			customText3Label.setForeground(labelFg);
			subAccountLabel.setForeground(labelFg);
			displaySizeLabel.setForeground(labelFg);

			symbolDescLabel.initColors();

			displaySizeCheckBox.setForeground(labelFg);
			jcbHeld.getCheckbox().setForeground(labelFg);
		}

		// Recomputed after the placeholder text is set, so the description reflects the current
		// order symbol.
		updateSymbolDescription(getOrderSymbolData());
	}

	private void setDefaultOptionPosition()
	{
		SymbolData symbolData = getOrderSymbolData();
		boolean isOption = symbolData != null && symbolData.isAnyOption();

		// Option controls are updated even for non-options and when there is no symbol data. Only
		// the combo selection is limited to options.
		updateOptionState(isOption);

		if (isOption)
		{
			String key = getOptionsOEDefaultsKey(symbolData);
			String defaultValue = CustomDefaultsUtil.getStringProperty(symbolData, getDefaults(),key, "oe.default.option.position");
			optionPosCombo.setSelectedItem(defaultValue);
		}
	}

	protected void setDefaultUnderlierPosition()
	{
		SymbolData symbolData = getOrderSymbolData();
		boolean isOption = symbolData != null && symbolData.isAnyOption();
		updateOptionState(isOption);

		if (isOption)
		{
			String key = getOptionsOEDefaultsKey(symbolData);
			String defaultValue = CustomDefaultsUtil.getStringProperty(symbolData, getDefaults(),key, "oe.default.option.position.equity");

			// A null or unknown default counts as covered. Either uncovered label collapses to the
			// full-uncover entry.
			if (!(OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(defaultValue) || OptionsStrings.UNCOVER_LABEL.equalsIgnoreCase(defaultValue)))
			{
				//group other values as FULLY_COVER_
				underlierPosCombo.setSelectedItem(OptionsStrings.COVER_FULL_LABEL);
			}
			else
			{
				underlierPosCombo.setSelectedItem(OptionsStrings.UNCOVER_FULL_LABEL);
			}
		}
	}

	private void setStyleSpecificLabels()
	{
		String symbolDesc = getSymbolDescription();

		// An empty description keeps the placeholder set by resetStyleDefaults.
		if (Util.isNotEmpty(symbolDesc))
		{
			symbolDescLabel.setText(symbolDesc);
		}
	}

	private void setStyleCustomTicket()
	{
		// The panel is rebuilt from scratch on every style change.
		mainStylePanel.removeAll();

		setStyleSpecificLabels();

		if (customTicket.containsFieldKey("field.size.bigButton"))
		{
			customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
			sizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		if (customTicket.containsFieldKey("field.display.bigButton"))
		{
			customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
			displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();

		if (customTicket.containsFieldKey("field.account"))
		{
			OECustomTicketLayoutField layoutField = comps.get("field.account");

			if ((layoutField != null) && (layoutField.getLabelComponent() != null))
			{
				Component comp = layoutField.getLabelComponent();

				if (comp instanceof JLabel)
				{
					((JLabel) comp).setText(OrderEntryStrings.ACCOUNT_STRING);
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		if (customTicket.containsFieldKey("field.refid"))
		{
			OECustomTicketLayoutField layoutField = comps.get("field.refid");

			if ((layoutField != null) && (layoutField.getLabelComponent() != null))
			{
				Component comp = layoutField.getLabelComponent();

				if (comp instanceof JLabel)
				{
					((JLabel) comp).setText("Ref. ID");
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		// refresh the destination list whenever the settlement type changes
		if(customTicket.containsFieldKey("field.settlementtype.combo"))
		{
			settleTypeCombo.addActionListener(e -> 
			updateDestinationsBySettlementType(settleTypeCombo, destinationCombo));
		}

		// Applied after the fixed account and ref id texts above, so a label the ticket sets for
		// those fields wins.
		customTicket.applyCustomLabels(comps);

		// layout ticket and its button bar
		JPanel fieldsPanel = customTicket.layoutTicket(comps);

		boolean hasButtonBar = true;
		JPanel buttonsBar = customTicket.layoutButtonBar(comps);

		// A ticket without a button bar still gets an empty, borderless horizontal panel, so the
		// collapsible wrapper always has a child. The minimum size is set only on a real bar.
		if (buttonsBar == null)
		{
			hasButtonBar = false;
			buttonsBar = new LAFButtonbarPanel();
			buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
			buttonsBar.setBorder(null);
		}
		
		// assign minimum size
		fieldsPanel.setMinimumSize(new Dimension(100, 20));

		if ( null != buttonsBar && hasButtonBar)
		{
			buttonsBar.setMinimumSize(new Dimension(100, 20));
		}

		// surround the fields with a 5px gap on the left and right (so fields won't touch the border)
		// and a 2px gap on top
		JPanel fieldsPanelWithInsets = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, 5px"));
		fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));

		// Layer with sweep-over functionality 
		JLayer<JPanel> sweepOverLayer = null;

		// The sweep-over layer wraps the fields only when the ticket asks for a visual effect on
		// send.
		if(customTicket.getOnSendOptions().isShowVisualEffectOnSend())
		{
			sweepOverLayer = new JLayer<JPanel>(fieldsPanelWithInsets);
			sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
			sweepOverLayer.setUI(sweepOverLayerUI);
		}

		// ticket panel and button bar panel
		JPanel ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref"));

		// add field layers
		if (null != sweepOverLayer)
		{
			ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
		}
		else
		{
			ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
		}

		// add button bar
		ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 3));

		// set focus policy
		customTicket.setFocusPolicy(ticketPanel, comps);

		// apply custom hot keys
		customTicket.applyCustomHotKeys(this.mainFrame, ticketPanel, comps);

		//assign properties based on attributes of layout of each field
		customTicket.applyFieldPropertySettings(comps);

		// initialize memory for keypad button bars
		if (customTicket.containsFieldKey("field.ordertype.keypad"))
		{
			orderTypeField.loadFromCustomTicket(customTicket);
		}

		if (customTicket.containsFieldKey("field.expires.keypad"))
		{
			expiresField.loadFromCustomTicket(customTicket);
		}

		mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
		mainStylePanel.add(ticketPanel, cell.xy(1, 1));
	}

	@Override
	public void commitSpinnerFields()
	{
		sizeField.commitEditNotEmpty();
		displaySizeField.commitEditNotEmpty();
	}

	@Override
	public void setBestFocus()
	{
		requestInitialFocus(false);
	}

	@Override
	public void requestInitialFocus()
	{
		requestInitialFocus(false);
	}

	@Override
	public void requestInitialFocus(boolean inWindow)
	{
		Component focusComp = null;

		if (customTicket != null)
		{
			String field = customTicket.getInitialFocusField();

			if (Util.isNotEmpty(field))
			{
				Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
				OECustomTicketLayoutField focusField = comps.get(field);

				if (focusField != null)
				{
					focusComp = focusField.getFieldComponent();
				}
			}
		}

		// Fall back to the symbol field when there is no ticket, no initial focus field, or the
		// field is not in the layout map.
		if (focusComp == null)
		{
			focusComp = symbolField;
		}

		if (focusComp != null)
		{
			if (inWindow)
			{
				focusComp.requestFocusInWindow();
			}
			else
			{
				// In addition to the immediate request, a deferred request is queued so focus is
				// set again after pending events have run. inWindow skips the deferred request.
				focusComp.requestFocusInWindow();
				NSwingUtils.setFocusInvokeLater(focusComp);
			}
		}
	}

	@Override
	public void setDefaultsDeferred()
	{
		// The deferred message is consumed once. It is cleared before the symbol check, so a
		// message for another symbol is dropped, not kept for later.
		OEMessage message = this.deferredDefaults;
		this.deferredDefaults = null;

		if (message != null)
		{
			SymbolData sd = getSymbolData();

			String deferredSymbol = message.getSymbol();

			// Discard the defaults only when both symbols are known and differ. A message without
			// a symbol still applies.
			if ((sd != null) && (deferredSymbol != null) && !deferredSymbol.equals(sd.getRentazoSymbol()))
			{
				return;
			}

			Object currentDest = destinationCombo.getSelectedItem();
			Object currentStrategy = strategyCombo.getSelectedStrategyName();
			// The account is resolved in order of precedence: a display-name string in field
			// 64793, then a numeric account in field 60, then a display name in field 24. The
			// first match wins.
			OEField field = message.findField(64793);

			if (field instanceof OEFieldString)
			{
				setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
			}
			else
			{
				field = message.findField(60);

				if (field instanceof OEFieldLong)
				{
					int accountNumber = ((OEFieldLong) field).getInteger();
					setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
				}
				else
				{
					field = message.findField(24);

					if (field instanceof OEFieldString)
					{
						setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
					}
				}
			}

			field = message.findField(42);

			if (field instanceof OEFieldString)
			{
				// Reselect the destination and strategy captured before the account was applied.
				// They stay in effect if the deferred destination below is not available for this
				// symbol.
				destinationCombo.setSelectedItem(currentDest);
				strategyCombo.setSelectedItem(currentStrategy);
				String dest = ((OEFieldString) field).getString();

				// Adjust destination code from ARCX to ARCA
				if (dest.equals("ARCX"))
				{
					dest = "ARCA";
				}

				if (destinationAvailable(dest, destinationCombo, sd))
				{
					OEFieldDestination d = AlgoStrategyUtil.getDestination(dest, sd, true);
					destinationCombo.setSelectedItem(d);
				}
			}

			field = message.findField(27);

			if (field instanceof OEFieldOrderType)
			{
				orderTypeField.setSelectedItem(field);
			}
			
			field = message.findField(64789);

			if (field instanceof OEFieldString)
			{
				// The reference id is kept on the view and also shown in the toolbar.
				deferredDefaultsPositionRefId = field.getDataAsString();
				OEToolBar oeToolBar = getToolBar();
				oeToolBar.setRefID(deferredDefaultsPositionRefId);
			}

			double size = getOrderSize(message);

			// A size of zero or less leaves the spinner unchanged and sends no plugin
			// notification.
			if (size > 0)
			{
				sizeField.setValue(Double.valueOf(size));
				// Plugins get the value read back from the spinner, not the raw message size.
				notifyPlugins(this, new AutoPluginActionEvent(sizeField,
						4,
						String.valueOf(sizeField.getDouble())));
			}
		}
	}

	@Override
	public String getSymbolForTitle()
	{
		String symbolName = super.getSymbolForTitle();

		return symbolName;
	}

}
