/*
 * Renders a table cell holding a SingleOrderActionValue as a centered check box or a centered
 * label, chosen by the basic type of its calculator value. BOOLEAN values, and STRING values
 * parsed as booleans, set the check box; INTEGER values become the label text. Both components are
 * created once and reused for every cell. setColors then takes foreground and background from the
 * table, which must implement TypedCellRenderer, shades odd rows and darkens selected cells.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 * Renderer for TM Calculators
 *
 */

public class TMCheckBoxCellRenderer extends DefaultTableCellRenderer implements AlignmentTableCellRenderer{

	/**
	 * Each RGB channel of an odd row is multiplied by this factor, so a channel of 200 becomes
	 * 190.
	 */
	protected static final float COLOR_FACTOR = 0.95f;

	JCheckBox checkBox = new JCheckBox();
    JLabel label = new JLabel();

    /**
     * Both components are made opaque so the backgrounds set in setColors are actually painted
     * instead of showing the table behind them.
     */
    public	TMCheckBoxCellRenderer(){
    	checkBox.setOpaque(true);
    	label.setOpaque(true);
    }

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column){
		if(value != null){
			// Any non-null value must be a SingleOrderActionValue, or this cast throws
			// ClassCastException.
			SingleOrderActionValue entryFormat = (SingleOrderActionValue)value;
			CalculatorValue entryValue = entryFormat.getCalculatorValue();
			if(entryValue != null){
				if (entryValue.getBasicValueType() == CalculatorValue.BasicValueType.BOOLEAN ){
					boolean enabled = entryValue.getBoolean().booleanValue();
					checkBox.setSelected(enabled);
					setColors(checkBox, table, value, isSelected, hasFocus, row, column);
					checkBox.setHorizontalAlignment(SwingConstants.CENTER);
					return checkBox;
				} else if (entryValue.getBasicValueType() == CalculatorValue.BasicValueType.INTEGER ){
					int total = entryValue.getInteger().intValue();
					label.setText(String.valueOf(total));
					setColors(label, table, value, isSelected, hasFocus, row, column);
					label.setHorizontalAlignment(SwingConstants.CENTER);
					return label;
				} else if (entryValue.getBasicValueType() == CalculatorValue.BasicValueType.STRING){
					// Boolean.valueOf(String) is true only for "true" in any letter case, so
					// "yes", "1" or a null display string all leave the box unchecked.
					boolean enabled = Boolean.valueOf(entryValue.getDisplayString());
					checkBox.setSelected(enabled);
					setColors(checkBox, table, value, isSelected, hasFocus, row, column);
					checkBox.setHorizontalAlignment(SwingConstants.CENTER);
					return checkBox;
				}
			}
		}
		// A null value, a null calculator value or any other value type falls through to this
		// renderer's own component, whose text and colours this call does not set.
		return this;
	}

	private void setColors(JComponent comp, JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column){
    	// Colour lookups use the model column index rather than the view column index passed in.
    	int modelColumnIndex = TMTableUtil.getModelIndex(table, column);
    	// The table itself is the colour provider, so it must implement TypedCellRenderer or this
    	// cast throws ClassCastException.
    	TypedCellRenderer displayProvider = ((TypedCellRenderer)table);
		Color fgColor = displayProvider.getFGColor(row, modelColumnIndex);
		Color bgColor = displayProvider.getBGColor(row, modelColumnIndex);
		Color altColor = displayProvider.getAltColor(row, modelColumnIndex);
		bgColor = getBackgroundDisplayColor(bgColor, altColor, displayProvider, (SingleOrderActionValue)value, row, modelColumnIndex, isSelected);
		if (isSelected){
			// Color.darker scales each channel by 0.7, so a selected (200,200,200) cell becomes
			// (140,140,140).
			bgColor = bgColor.darker();
		}
		comp.setBackground(bgColor);
		comp.setForeground(fgColor);

    }

    /**
     * Even rows keep the provider's colour and odd rows pass through getLighter with COLOR_FACTOR.
     * For example, row 3 turns (200,200,200) into (190,190,190). The remaining parameters do not
     * change the result.
     */
    private Color getBackgroundDisplayColor(Color initialColor, Color alternateColor, TypedCellRenderer<SingleOrderAction> displayProvider,
    		SingleOrderActionValue format, int rowIndex, int modelColumnIndex, boolean isSelected) {
        // alternate rows are shaded
        initialColor = rowIndex % 2 == 0 ? initialColor : getLighter(initialColor, COLOR_FACTOR);

        if (format == null) {
            return initialColor;
        }

		return initialColor;
	}

	/**
	 * Multiplies each channel by the factor and truncates toward zero, so 0.95 turns (255,128,0)
	 * into (242,121,0). A factor above about 1.0 can push a channel past 255, and the Color
	 * constructor then throws IllegalArgumentException.
	 */
	public Color getLighter(Color initialColor, float percentOfInitialColor) {
		Color returnColor = new Color(Math.max((int)(initialColor.getRed() * percentOfInitialColor), 0),
									  Math.max((int)(initialColor.getGreen() * percentOfInitialColor), 0),
									  Math.max((int)(initialColor.getBlue() * percentOfInitialColor), 0));

		// Scaling pure black leaves it black, so black is replaced by a grey of 0.1 per channel
		// (about 26 of 255) so that odd rows still differ.
		if (initialColor.equals(Color.black)) {
			returnColor = new Color(0.1f, 0.1f, 0.1f);
		}

		return returnColor;
	}

    /**
     * Alignment hints are ignored, because each component centers itself during rendering.
     */
    @Override
    public void setAlignmentHint(AlignmentHint alignmentHint) {
    }
}
