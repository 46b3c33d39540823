package com.rentazo.fa.view.oe.options;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {
	
	/**
	 * Each style carries the string returned by getOrderSourceTicketStyle; CUSTOM is laid out from
	 * the custom ticket definition.
	 */
	public enum Style {
		BUY_SELL_PLAIN_BUTTONS("Style A"),
		CALL_PUT_RADIO_BUTTONS("Style B"),
		BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
		CUSTOM("Custom");

		private final String orderSourceTicketStyle;

		Style(String orderSourceTicketStyle) {
			this.orderSourceTicketStyle = orderSourceTicketStyle;
		}

		public String getOrderSourceTicketStyle() {
			return orderSourceTicketStyle;
		}
	}
	
	private CellConstraints 	cell = new CellConstraints();

	private final JLabel 		symbolLabel			= new MinJLabel(OptionsStrings.SYMBOL_LABEL);
	private final JLabel 		monthLabel			= new MinJLabel(OptionsStrings.MONTH_LABEL);
	private final JLabel 		strikeLabel			= new MinJLabel(OptionsStrings.STRIKE_LABEL + "  ");
	private final JLabel 		callPutLabel		= new MinJLabel(OptionsStrings.CALL_PUT_LABEL);

	private final JLabel 		equityPosLabel		= new MinJLabel(OptionsStrings.EQUITY_POS_LABEL);
	private final JLabel 		positionLabel		= new MinJLabel(OptionsStrings.POSITION_LABEL);
	private final JLabel 		destLabel			= new MinJLabel(OptionsStrings.DEST_LABEL);
	private final JLabel 		exDestLabel			= new MinJLabel(OptionsStrings.EXDEST_LABEL);
	private final JLabel 		expireLabel			= new MinJLabel(OptionsStrings.EXPIRE_LABEL);

	private final JLabel 		sizeLabel			= new MinJLabel(OptionsStrings.SIZE_LABEL);
	private final JLabel 		orderTypeLabel		= new MinJLabel(OptionsStrings.ORDER_TYPE_LABEL);
	private final JLabel 		limitPriceLabel		= new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);
	private final JLabel 		stopLimitLabel		= new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);
	private final JLabel 		fillLabel			= new MinJLabel(OptionsStrings.FILL_LABEL);

	private final JPanel		strikeLabelPanel	= new JPanel();
	private final JPanel		strikeFieldPanel	= new JPanel();
	private final JPanel		callPutRadioPanel	= new JPanel();
	private final JPanel		buySellLabelPanel	= new JPanel();
	private final JPanel		buySellRadioPanel	= new JPanel();

	private final OESymbolTextField	symbolField			= new OESymbolTextField();
	private final CallPutToggleButton	callPutButton		= new CallPutToggleButton(); 
	private final JRadioButton			callRadio			= new JRadioButton(OptionsStrings.CALL_LABEL, true);
	private final JRadioButton			putRadio			= new JRadioButton(OptionsStrings.PUT_LABEL);
	private final JRadioButton			buyRadio			= new JRadioButton(OptionsStrings.BUY_LABEL2, true);
	private final JRadioButton			sellRadio			= new JRadioButton(OptionsStrings.SELL_LABEL2);
	private final TradeTypeButton		buyButton			= new TradeTypeButton(OptionsStrings.BUY_LABEL);
	private final TradeTypeButton		sellButton			= new TradeTypeButton(OptionsStrings.SELL_LABEL);
	private final TradeTypeButton		buySellButton		= new TradeTypeButton(OptionsStrings.SELL_LABEL);
	private final JComboBox				expMonthCombo;
	private final NJComboBox			strikePriceCombo;
	private final JComboBox				equityPosCombo;
	private final JComboBox				positionCombo;
	private final NeoDestinationComboBox destinationCombo;
	private final AlgoStrategyComboBox	exDestCombo;
	private final OETermComboBox		expireCombo;
	private final OrderTypeComboBox		orderTypeCombo;
	private final JComboBox				fillCombo; 	

	protected final SpinnerSkin.StyledSizeSpinner	sizeField;
	protected final SpinnerSkin.StyledPriceSpinner	limitPriceField;
	protected final SpinnerSkin.StyledPriceSpinner	limitPriceFieldBuy;
	protected final SpinnerSkin.StyledPriceSpinner	limitPriceFieldSell;
	protected final SpinnerSkin.StyledPriceSpinner	stopPriceField;
	protected final SpinnerSkin.StyledSizeSpinner	displaySizeField;	

	private final JPanel				mainStylePanel;

	private JPanel						ticketButtonBar;

	private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI;

	private final CreateTargetTicket createTargetField;

	private OECustomTicket customTicket;

	private void setStyleCustom() {
		mainStylePanel.removeAll();

		// Only COLUMN_LAYOUT counts as vertical; any other layout type, including null, gets the
		// horizontal arrangement because equals is called on the constant.
		boolean vertical = OECustomTicket.LayoutType.COLUMN_LAYOUT.equals(customTicket.getLayoutType());  // Ticket orientation: true=vertical, false=horizontal
		strikeLabelPanel.removeAll();
		strikeFieldPanel.removeAll();
		callPutRadioPanel.removeAll();
		strikeLabelPanel.setOpaque(false);
		strikeFieldPanel.setOpaque(false);
		callPutRadioPanel.setOpaque(false);
		callRadio.setOpaque(false);
		putRadio.setOpaque(false);
		// These two keys decide where the call/put radios go: in their own panel, or beside the
		// strike field when neither key is present. With only the button key, the radios are not
		// placed here at all.
		boolean hasCallPutButtonSeparate = customTicket.containsFieldKey("button.call.put");
		boolean hasCallPutRadiosSeparate = customTicket.containsFieldKey("radio.call.put");
		if (vertical) {
            if (hasCallPutRadiosSeparate) {
                callPutRadioPanel.setLayout(new FormLayout("3dlu, default, 6dlu, default, 3dlu", "2px, default, 2px"));
                // The radios are shared between panels and rebuilds; Swing's add() takes a
                // component out of its previous parent, so each call moves them rather than
                // copying them.
                callPutRadioPanel.add(callRadio,    cell.xy(2, 2)); 
                callPutRadioPanel.add(putRadio,     cell.xy(4, 2));
            }
			if (!hasCallPutButtonSeparate && !hasCallPutRadiosSeparate) {
				strikeLabelPanel.setLayout(new FormLayout("default", "default"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));
				
				JPanel radioPanel = new JPanel(new FormLayout("3dlu, default, 6dlu, default, 3dlu", "default"));
				radioPanel.add(callRadio,    cell.xy(2, 1)); 
				radioPanel.add(putRadio,     cell.xy(4, 1));
				radioPanel.setOpaque(false);

				// The strike combo sits above the call/put radios with a 2dlu gap, and both
				// stretch to the panel width.
				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "default, 2dlu, default"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
				strikeFieldPanel.add(radioPanel, cell.xy(1, 3)); 
			} else {
				strikeLabelPanel.setLayout(new FormLayout("default", "default"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));

				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
			}
		} else { // horizontal layout
            if (hasCallPutRadiosSeparate) {
                // The 0px:grow top row takes all spare height, which pushes the stacked call and
                // put radios to the bottom of their cell.
                callPutRadioPanel.setLayout(new FormLayout("3dlu:grow, left:default, 3dlu:grow", "0px:grow, default, default"));
                callPutRadioPanel.add(callRadio,    cell.xy(2, 2)); 
                callPutRadioPanel.add(putRadio,     cell.xy(2, 3));
            }
            if (!hasCallPutButtonSeparate && !hasCallPutRadiosSeparate) {
				// Spare width goes to the gaps in a 40:20:40 ratio, so the label, call and put
				// keep their preferred widths and spread across the row.
				strikeLabelPanel.setLayout(new FormLayout("pref, 3dlu:grow(40), pref, 3dlu:grow(20), pref, 3dlu:grow(40)", "center:default:grow"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));
				strikeLabelPanel.add(callRadio, cell.xy(3, 1));
				strikeLabelPanel.add(putRadio, cell.xy(5, 1));
	
				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
			} else {
				strikeLabelPanel.setLayout(new FormLayout("default", "center:default:grow"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));
	
				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
			}
		}

		// buy/sell button or radios:
		boolean hasBuySellRadios = customTicket.containsFieldKey("radio.buy.sell");
		buySellLabelPanel.removeAll();
		buySellRadioPanel.removeAll();
		buySellLabelPanel.setOpaque(false);
		buySellRadioPanel.setOpaque(false);
		buyRadio.setOpaque(false);
		sellRadio.setOpaque(false);
		updateBuySellButton();
		if (vertical) {
            // With a separate radio.buy.sell field the radios move to buySellRadioPanel and
            // buySellLabelPanel is left empty. Otherwise the radios sit in the label panel.
            if (hasBuySellRadios) {
                buySellRadioPanel.setLayout(new FormLayout("3dlu, default, 6dlu, default, 3dlu", "2px, default, 2px"));
                buySellRadioPanel.add(buyRadio, cell.xy(2, 2));
                buySellRadioPanel.add(sellRadio, cell.xy(4, 2));
                buySellLabelPanel.setLayout(new FormLayout("default", "default"));
            } else {
                buySellLabelPanel.setLayout(new FormLayout("default, 3dlu, default", "center:default:grow"));
                buySellLabelPanel.add(buyRadio, cell.xy(1, 1));
                buySellLabelPanel.add(sellRadio, cell.xy(3, 1));
            }
		} else { // horizontal layout
            if (hasBuySellRadios) {
                buySellRadioPanel.setLayout(new FormLayout("3dlu:grow, left:default, 3dlu:grow", "0px:grow, pref, pref"));
                buySellRadioPanel.add(buyRadio, cell.xy(2, 2)); 
                buySellRadioPanel.add(sellRadio, cell.xy(2, 3));
                buySellLabelPanel.setLayout(new FormLayout("default", "default"));
            } else {
				buySellLabelPanel.setLayout(new FormLayout("2dlu:grow, pref, 4dlu:grow, pref, 4dlu:grow", "center:default:grow"));
				buySellLabelPanel.add(buyRadio, cell.xy(2, 1));
				buySellLabelPanel.add(sellRadio, cell.xy(4, 1));
			}
		}

		// Each bigButton key centres that field's label and switches its spinner to vertical big
		// buttons; the keys are checked one by one, so any mix works.
		if (customTicket.containsFieldKey("field.size.bigButton")) {
			customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
			this.sizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.display.bigButton")) {
			customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
			this.displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.limit.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.limit.price.bigButton", OECustomTicket.Align.CENTER);
			this.limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.buy.limit.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.buy.limit.price.bigButton", OECustomTicket.Align.CENTER);
			this.limitPriceFieldBuy.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.sell.limit.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.sell.limit.price.bigButton", OECustomTicket.Align.CENTER);
			this.limitPriceFieldSell.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.stop.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.stop.price.bigButton", OECustomTicket.Align.CENTER);
			this.stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		Map<String, OECustomTicketLayoutField> comps = this.getLayoutComponentMap();
		
		// The default text and colour are set before applyCustomLabels runs over the same map, so
		// anything it sets on these labels comes after them.
		if (customTicket.containsFieldKey("field.account")) {
			OECustomTicketLayoutField layoutField = comps.get("field.account");
			if (layoutField != null && layoutField.getLabelComponent() != null) {
				Component comp = layoutField.getLabelComponent();
				if (comp instanceof JLabel) {
					((JLabel) comp).setText(OrderEntryStrings.ACCOUNT_STRING);
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		if (customTicket.containsFieldKey("field.refid")) {
			OECustomTicketLayoutField layoutField = comps.get("field.refid");
			if (layoutField != null && layoutField.getLabelComponent() != null) {
				Component comp = layoutField.getLabelComponent();
				if (comp instanceof JLabel) {
					((JLabel) comp).setText("Ref. ID");
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		customTicket.applyCustomLabels(comps);

		if (isLayoutFieldUsed("checkbox.create.target")) {
			// Falls back to "Create Target" when the ticket defines no label for the checkbox.
			String label = customTicket.getCustomLabel("checkbox.create.target", "Create Target");
			createTargetField.setTextAndMnemonic(label);
		}

		if (customTicket.containsFieldKey("field.pms.pretade.compliance.plugin")) {
			initPMSComplianceOrderPluginNow();
		}
		
		JPanel fieldsPanel = customTicket.layoutTicket(comps);
		JPanel buttonsBar = customTicket.layoutButtonBar(comps);
		
		// A 200x20 floor keeps the fields panel and button bar from collapsing when the ticket is
		// narrowed.
		fieldsPanel.setMinimumSize(new Dimension(200, 20));
		if (buttonsBar != null) {
			buttonsBar.setMinimumSize(new Dimension(200, 20));
		}
		
		// wrap the fields panel in a layout that adds insets around it
		FormLayout insetsLayout = new FormLayout("5px, fill:default:grow, 5px", "2px, pref, 3px");
		// The row for the button bar is appended to insetsLayout after the panel is built with it;
		// FormLayout is mutable, so the extra 2dlu bottom row still takes effect, and only when a
		// button bar exists.
		JPanel fieldsPanelWithInsets = createTargetField.initCreateTargetIndicatorPanel(insetsLayout);
		if (buttonsBar != null) {
			insetsLayout.appendRow(RowSpec.decode("2dlu"));
		}
		fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));
		JLayer<JPanel> sweepOverLayer = new JLayer<JPanel>(fieldsPanelWithInsets); 
		sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
		sweepOverLayer.setUI(sweepOverLayerUI);
		
		// Holds one row for the swept fields layer and gains a second row only when there is a
		// button bar.
		FormLayout ticketLayout = new FormLayout("fill:default:grow", "pref");
		JPanel ticketPanel = new JPanel(ticketLayout);  // wrapper for 2 rows (layouts)
		ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
		if (buttonsBar != null) {
			ticketLayout.appendRow(RowSpec.decode("pref"));
			ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 2));
			
			ticketButtonBar = buttonsBar;
		}

		customTicket.setFocusPolicy(ticketPanel, comps);
		customTicket.applyCustomHotKeys(mainFrame, this, comps);
		customTicket.applyFieldPropertySettings(comps);

		// The strike label and combo are placed by this class into strikeLabelPanel and
		// strikeFieldPanel, so their custom label is applied directly to those two components.
		if (customTicket.containsFieldKey("field.option.strike")) {
			customTicket.applyCustomLabel("field.option.strike", strikeLabel, strikePriceCombo);
		}

		initCreateTargetField(createTargetField, customTicket);
		
		// getSizeField() may return null, so the size-multiplier tab-out setting is only applied
		// when a size field exists.
		if (getSizeField() != null) {
			getSizeField().setTabOutOnMultiplierKeys(customTicket.isTabOutOnSizeMultiplierKeys());
		}

		// mainStylePanel was emptied at the top of this method, so it ends up holding only the new
		// ticket panel.
		mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
		mainStylePanel.add(ticketPanel, cell.xy(1, 1));
	}

	private JPanel getFirstRowPanelA(Style style) {
		FormLayout layout = new FormLayout("[60px,default]:grow(3), 4dlu, default:grow(3), 2dlu, default:grow(10), 2dlu, default:grow(10), 2dlu, [60px,default]:grow(3), 4dlu, [60px,default]:grow(3)", "default, 1px, fill:default, 2px");

		JPanel row1Panel = new JPanel(layout);
        // Grouping columns 1 and 11 gives the two trade buttons the same width. Each has a 60px
        // minimum.
        layout.setColumnGroups(new int[][] {{1, 11}});
		row1Panel.add(symbolLabel,	cell.xy(3, 1));
		row1Panel.add(monthLabel,	cell.xy(5, 1));
		row1Panel.add(strikeLabel,	cell.xy(7, 1));
		// The call/put label is centred over the toggle button and keeps its default vertical
		// alignment.
		row1Panel.add(callPutLabel,	cell.xy(9, 1, "C,D"));
        layout.setColumnGroups(new int[][] {{1, 11}});

		// BUY_SELL_PLAIN_BUTTONS puts sell on the left and buy on the right; every other style
		// passed in puts buy on the left.
		row1Panel.add((style==Style.BUY_SELL_PLAIN_BUTTONS)?sellButton:buyButton, cell.xy(1, 3));
		row1Panel.add(symbolField,			cell.xy(3, 3));
		row1Panel.add(expMonthCombo,		cell.xy(5, 3));
		row1Panel.add(strikePriceCombo,		cell.xy(7, 3));
		row1Panel.add(callPutButton,		cell.xy(9, 3));
		row1Panel.add((style==Style.BUY_SELL_PLAIN_BUTTONS)?buyButton:sellButton, cell.xy(11, 3));

		return row1Panel;
	}

	private JPanel getFirstRowPanelB() {
		// This local panel shadows the callPutRadioPanel field, and the radios are moved into it
		// from wherever they were before.
		JPanel callPutRadioPanel = new JPanel(new FormLayout("left:default", "default, 1px, default"));
		callPutRadioPanel.add(callRadio,    cell.xy(1, 1)); 
		callPutRadioPanel.add(putRadio, 	cell.xy(1, 3));

		JPanel buySellRadioPanel = new JPanel(new FormLayout("left:default", "default, 1px, default"));
		buySellRadioPanel.add(buyRadio,    cell.xy(1, 1)); 
		buySellRadioPanel.add(sellRadio, 	cell.xy(1, 3));

		JPanel row1Panel = new JPanel(new FormLayout("default:grow(5), 2dlu, default:grow(8), 2dlu, default:grow(12), 6dlu, left:default, 8dlu, left:default, 6dlu, [60px,default]:grow(5)", "default, 1px, fill:default, 1px"));

		row1Panel.add(symbolLabel,			cell.xy(1, 1));
		row1Panel.add(monthLabel,			cell.xy(3, 1));
		row1Panel.add(strikeLabel,			cell.xy(5, 1));

		row1Panel.add(symbolField,			cell.xy(1, 3));
		row1Panel.add(expMonthCombo,		cell.xy(3, 3));
		row1Panel.add(strikePriceCombo,		cell.xy(5, 3));
		// Both radio columns span the label row, the gap and the field row, and are bottom-aligned
		// so they line up with the fields.
		row1Panel.add(callPutRadioPanel,	cell.xywh(7, 1, 1, 3, "L,B"));
		row1Panel.add(buySellRadioPanel,	cell.xywh(9, 1, 1, 3, "L,B"));

		// The buy/sell button spans all four rows and fills its cell, so it is as tall as the
		// label and field rows together.
		row1Panel.add(buySellButton,		cell.xywh(11, 1, 1, 4, "F,B"));
		updateBuySellButton();
		return row1Panel;
	}

	private JPanel getSecondRowPanelAB() {
		// Odd columns hold a label in row 1 above its combo in row 3; the even columns and row 2
		// are spacing.
		JPanel row2Panel = new JPanel(new FormLayout("default:grow(5), 2dlu, default:grow(10), 2dlu, default:grow(10), 2dlu, default:grow(5), 2dlu, default:grow(5)", "default, 1px, fill:default"));
		row2Panel.add(positionLabel,		cell.xy(1, 1));
		row2Panel.add(destLabel,			cell.xy(3, 1));
		row2Panel.add(exDestLabel,			cell.xy(5, 1));
		row2Panel.add(expireLabel,			cell.xy(7, 1));
		row2Panel.add(equityPosLabel,		cell.xy(9, 1));
		row2Panel.add(positionCombo,		cell.xy(1, 3));
		row2Panel.add(destinationCombo,		cell.xy(3, 3));
		row2Panel.add(exDestCombo,			cell.xy(5, 3));
		row2Panel.add(expireCombo,			cell.xy(7, 3));
		row2Panel.add(equityPosCombo,		cell.xy(9, 3));
		return row2Panel;
	}

	private JPanel getThirdRowPanelAB() { 
		// All five columns grow equally (weight 5), so the size, type, price, stop and fill fields
		// share spare width evenly.
		JPanel row3Panel = new JPanel(new FormLayout("default:grow(5), 2dlu, default:grow(5), 2dlu, default:grow(5), 2dlu, default:grow(5), 2dlu, default:grow(5)", "default, 1px, fill:default"));
		row3Panel.add(sizeLabel,		cell.xy(1, 1));
		row3Panel.add(orderTypeLabel,	cell.xy(3, 1));
		row3Panel.add(limitPriceLabel,	cell.xy(5, 1));
		row3Panel.add(stopLimitLabel,	cell.xy(7, 1));
		row3Panel.add(fillLabel,		cell.xy(9, 1));
		row3Panel.add(sizeField,		cell.xy(1, 3));
		row3Panel.add(orderTypeCombo,	cell.xy(3, 3));
		row3Panel.add(limitPriceField,	cell.xy(5, 3));
		row3Panel.add(stopPriceField,	cell.xy(7, 3));
		row3Panel.add(fillCombo,		cell.xy(9, 3));
		return row3Panel;
	}

}
