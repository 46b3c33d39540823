/*
 * Draws each cell of a table whose values are OrderLegInfo objects, picking the text by column and
 * highlighting cells whose field bit is set in the leg's dirty BitSet. Colours come from
 * LAFSettings depending on selection. A changed cell gets a background blended toward
 * changedColor, a red line border and a bold font. Price-like columns are formatted by
 * NumberFormatUtil, with a price base from attribute 350 when it is an Integer or
 * IntegerAttribute, and a server price base from getServerPriceBase.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;
import java.util.BitSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implementing MultiConfirmDirtyFields lets the switch below use the column and dirty-bit
 * constants without qualification.
 */
public class MultiConfirmDirtyCellRenderer extends DefaultTableCellRenderer implements MultiConfirmDirtyFields {

	/** Loads icons from the image bundle. */
	protected final static ResourceHandler imageHandler = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Serves both as the border colour and as the blend target for changed cells; changedBorder is
	 * built from it at construction, so changing one later does not change the other.
	 */
	private Color changedColor = new Color(200, 0, 0);
	private Border changedBorder = new LineBorder(changedColor, 1);

	public MultiConfirmDirtyCellRenderer() {
		setBorder(DefaultTableCellRenderer.noFocusBorder);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// DefaultTableCellRenderer returns itself, so component is this label and the setValue
		// calls below change its text; super also resets the font to the table font, undoing an
		// earlier bold.
		final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
				column);
		// Swing reuses this one component for every cell, so the red border left by a changed cell
		// must be cleared; this also replaces any focus border super set.
		setBorder(DefaultTableCellRenderer.noFocusBorder);
		Color fg = table.getForeground();
		Color bg = table.getBackground();
		if (!isSelected) {
			fg = LAFSettings.getTextFgColor();
			bg = LAFSettings.getTextBgColor();
		} else {
			fg = LAFSettings.getSelectedTextFgColor();
			bg = LAFSettings.getSelectedTextBgColor();
		}
		if (component instanceof JLabel) {
			JLabel label = (JLabel) component;
			// Clears the arrow icon that an earlier COL_SINGLE_CHANGE cell may have left on the
			// shared label.
			label.setIcon(null);
		}
		// Only side, instruction, size and the price and offset columns can set this; the
		// destination, order type, broker strategy and single-change columns are never
		// highlighted.
		boolean isChanged = false;
		if (value instanceof OrderLegInfo) {
			OrderLegInfo legInfo = (OrderLegInfo) value;
			final BitSet dirtySet = legInfo.getDirtyFields();
			switch (column) {
			case COL_SIDE:
				if (dirtySet.get(SINGLE_SIDE_TYPE)) {
					isChanged = true;
				}
				setValue(legInfo.getSideString());
				break;
			case COL_DESTINATION:
				setValue(legInfo.getDisplayDestination());
				break;
			case COL_INSTRUCTION:
				if(dirtySet.get(SINGLE_INSTRUCTION)){
					isChanged = true;
				}
				setValue(legInfo.getInstruction());
				break;
			case COL_ORDER_TYPE:
				setValue(legInfo.getOrderTypeString());
				break;
			case COL_SIZE:
				if (dirtySet.get(SINGLE_SIZE)) {
					isChanged = true;
				}
				// Numeric cells get a trailing space, so a size of 100 renders as "100 ".
				setValue(Integer.toString(legInfo.getOrderSize()) + " ");
				break;
			case COL_PRICE:
				if (dirtySet.get(SINGLE_PRICE)) {
					isChanged = true;
				}
				Integer priceBase = null;
				// Attribute 350 may be stored as a plain Integer or as an IntegerAttribute; both
				// give the same price base, and any other type falls back to default formatting.
				final Object priceBaseObject = legInfo.getAction().getAttributes().get(350);
				if (priceBaseObject instanceof Integer) {
					priceBase = (Integer) priceBaseObject;
				} else if (priceBaseObject instanceof IntegerAttribute) {
					priceBase = ((IntegerAttribute) priceBaseObject).getInteger();
				}
				String priceString;
				// With a price base, the three-argument formatter is used together with the server
				// base, which is -1 when no SymbolData is found.
				if (priceBase != null) {
					priceString = NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getPrice(), getServerPriceBase(legInfo),
							priceBase.intValue());
				} else {
					priceString = NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getPrice());
				}
				// Checked after formatting, so for order types shown as market the computed price
				// is discarded and "MKT" replaces it.
				if (OEFieldOrderType.isDisplayAsMKT(legInfo.getOrderType())) {
					priceString = "MKT";
				}
				setValue(priceString + " ");
				break;
			case COL_DISPLAY_PRICE:
				if (dirtySet.get(SINGLE_DISPLAY_PRICE)) {
					isChanged = true;
				}
				Object disPriceBase = legInfo.getAction().getAttributes().get(350);
				if (disPriceBase instanceof Integer) {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getDisplayPrice(),
							getServerPriceBase(legInfo), ((Integer) disPriceBase).intValue())
							+ " ");
				} else if (disPriceBase instanceof IntegerAttribute) {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getDisplayPrice(),
							getServerPriceBase(legInfo), ((IntegerAttribute) disPriceBase).getInteger())
							+ " ");
				} else {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getDisplayPrice()) + " ");
				}
				break;
			case COL_PEG_OFFSET:
				if (dirtySet.get(SINGLE_PEG_OFFSET)) {
					isChanged = true;
				}
				Object pegPriceBase = legInfo.getAction().getAttributes().get(350);
				if (pegPriceBase instanceof Integer) {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getPegOffset(), getServerPriceBase(legInfo),
							((Integer) pegPriceBase).intValue())
							+ " ");
				} else if (pegPriceBase instanceof IntegerAttribute) {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getPegOffset(), getServerPriceBase(legInfo),
							((IntegerAttribute) pegPriceBase).getInteger())
							+ " ");
				} else {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getPegOffset()) + " ");
				}
				break;
			case COL_DISCRETIONARY_OFFSET:
				if (dirtySet.get(SINGLE_DISPLAY_OFFSET)) {
					isChanged = true;
				}
				Object discPriceBase = legInfo.getAction().getAttributes().get(350);
				if (discPriceBase instanceof Integer) {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getDiscretionaryOffset(),
							getServerPriceBase(legInfo), ((Integer) discPriceBase).intValue())
							+ " ");
				} else if (discPriceBase instanceof IntegerAttribute) {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getDiscretionaryOffset(),
							getServerPriceBase(legInfo), ((IntegerAttribute) discPriceBase).getInteger())
							+ " ");
				} else {
					setValue(NumberFormatUtil.roundDoubleToDollarDisplay(legInfo.getDiscretionaryOffset()) + " ");
				}
				break;
			case COL_BROKER_STRATEGY:
				setValue(legInfo.getBrokerStrategyDisplayName());
				break;
			case COL_SINGLE_CHANGE:
				if (dirtySet.get(UPDATE_FROM_SINGLE_SIDE)) {
					// The arrow icon marks legs whose UPDATE_FROM_SINGLE_SIDE bit is set; the text
					// still shows the leg name.
					final URL url = imageHandler.getResource("REDARROWLEFT");
					final Icon imageIcon = ImageUtil.loadSVGIcon(url, 18);
					final JLabel label = (JLabel) component;
					label.setIcon(imageIcon);
				}
				setValue(legInfo.getName());
				break;
			}
		}
		// The background is changed only after the selection colours are chosen, so selected and
		// unselected changed cells each keep a tint of their own base colour.
		if (isChanged) {
			bg = LookAndFeelUtil.blendColor(bg, changedColor, 0.75, 0.25);
			setBorder(changedBorder);
			Font cf = component.getFont();
			Font changedFont = cf.deriveFont(Font.BOLD);
			component.setFont(changedFont);
		}
		component.setForeground(fg);
		component.setBackground(bg);
		return component;
	}

	/**
	 * Returns -1 unless the leg has an action whose attributes hold a SymbolData under key 65335,
	 * in which case that SymbolData's server price base is returned.
	 */
	private int getServerPriceBase(OrderLegInfo legInfo) {
		int serverPriceBase = -1;
		final NeoAction action = legInfo.getAction();
		if (action != null) {
			final PluginAttributes attributes = action.getAttributes();
			if (attributes != null) {
				final Object sdObject = attributes.get(65335);
				final SymbolData sd = sdObject instanceof SymbolData ? (SymbolData) sdObject : null;
				if (sd != null) {
					serverPriceBase = sd.getServerPriceBase();
				}
			}
		}
		return serverPriceBase;
	}
}
