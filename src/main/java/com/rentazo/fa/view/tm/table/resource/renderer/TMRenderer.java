/*
 * Renders each cell of a TMTable tree table with one reused label, taking font, text, colors and
 * border from the cell's ColumnValue, its tree node and the table's color and grid settings.
 * getTableCellRendererComponent resets per-cell flags, syncs the font with the table and checks
 * the node's first SymbolData for validity and expiry. It then runs setValueFont, setValueText,
 * setValueColor and setValueBorder in that order. Later steps read what earlier ones set: the
 * clear-text flag, the strikeout flag and the chosen background. Italic and strikethrough fonts
 * derived from the base font are cached and rebuilt when the base font changes.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.track.AbstractTrackTable;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for font, text in multiple columns, alternating row color
 * 
 */
public class TMRenderer extends DefaultTableCellRenderer implements
		AlignmentTableCellRenderer {
	
	/**
	 * Read once at class load from the AWT desktop property; the map is null when the platform
	 * does not supply that property.
	 */
	static final Map<?, ?> DESKTOP_HINTS = 
	    (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

    /**
     * Attribute map passed to Font.deriveFont to build the cached strikethrough variant of the
     * current font.
     */
    private static final Map<TextAttribute, Object> STRIKE_THROUGH = ImmutableMap.of(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);

    /**
     * Both fields are looked up once by key and compared by reference against the column's field
     * in getBackgroundDisplayColor.
     */
    private final static TMField POSITION_SIDE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65081");
	private final static TMField SIDE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26");
	/**
	 * Multiplier applied to each RGB channel by getLighter to shade odd rows, e.g. 200 becomes
	 * 190.
	 */
	private static final float COLOR_FACTOR = .95F;
	/**
	 * Replaces the result of scaling pure black, which would stay black (0 * 0.95 = 0), so odd
	 * rows still differ from even ones.
	 */
	private static final Color LIGHTER_BLACK = new Color(.10F, .10F, .10F);

	final TMTable tmTable;
    private AlignmentHint alignmentHint = AlignmentHint.CENTER;
	/**
	 * View column index of the cell being rendered; stays -1 until the first render, and while it
	 * is -1 getAlignmentHint returns the default hint.
	 */
	private int column = -1;
	/**
	 * Cached font variants; updateDerivedFonts rebuilds them whenever the base font differs from
	 * lastFont.
	 */
	private Font italicFont = null;
	private Font strikeFont = null;
	private Font lastFont = null;
	private boolean isFXSymbol = false;
	private boolean isClearText = false;
	/**
	 * Protected state that can be read while rendering; only isStrikeOutSymbol is reset on each
	 * call, while validity, expiry and error code change only when a SymbolData is found.
	 */
	protected boolean isStrikeOutSymbol = false;
	protected boolean isSymbolValid = false;
	protected boolean isSymbolExpired = false;
	protected int symbolError = -1;
	
	/**
	 * One-pixel right inset, scaled for display density, which setValueBorder adds to
	 * right-aligned italic cells.
	 */
	private Border rightInsetBorder =
			BorderFactory.createEmptyBorder(0,0,0, ScaleUtil.deriveSize(1));

    public TMRenderer(TMTable tmTable) {
        this.tmTable = tmTable;
    }

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
	    // The label is shared by every cell, so the flags that drive font and text are cleared
	    // before each cell is rendered.
	    this.column = column;
	    this.isFXSymbol = false;
		this.isClearText = false;
		this.isStrikeOutSymbol = false;

        // Restores the table's base font first, because a previous cell may have left the italic
        // or strikethrough variant installed.
        updateFont(table);

        // Column will be occurrence index, not Model index.  Map the occurrence to the model index
        final int modelColumnIndex = TMTableUtil.getModelIndex(table, column);
		
		//override default selection flag if highlight column is set
	    final int highlightColumnIndex = tmTable.getHighlightColumnIndex();
		// With a highlight column set, only the cell at the selected row and the highlight model
		// column counts as selected. With highlight 3 and selected row 5, the cell at row 5, model
		// column 3 is selected and the rest of row 5 is not.
		if (highlightColumnIndex > -1) {
			int selectedRow = table.getSelectedRow();
			//only the row and column position is important
			isSelected = row == selectedRow && highlightColumnIndex == modelColumnIndex;
		}
		
		// Values other than ColumnValue are logged and the label is returned unchanged, still
		// showing the previous cell's text and colors.
		if ( !(value instanceof ColumnValue)) {
		    final String valueInfo = value == null ? "null" : value.getClass().getSimpleName() + ", value=" + value.toString(); 
		    StringOut.println("Error ["+getClass().getSimpleName()+"]: Unhandled value type "+valueInfo);
			return this;
		}

		ColumnValue columnValue = (ColumnValue) value;
		// Any exception in the steps below is printed and the label is still returned, possibly
		// only partly updated.
		try {
            TreeTableNode node = ((ColumnValue) value).getTreeTableNode();
		    if (node != null) {
                // Only the first SymbolData of the node decides FX status, validity and strikeout.
                final Optional<SymbolData> nodeSymbol = node.allSymbolData().stream().findFirst();
		        if (nodeSymbol.isPresent()) {
		            final SymbolData sd = nodeSymbol.get();
		            if(sd != null) {
		                // Sets isFXSymbol, which setValueFont reads to blank numeric cells whose
		                // field is a mutable currency.
		                if(sd.getExchangeInt() == 95) {
		                    isFXSymbol = true;
		                }
		                // Set Symbol Invalid if strike-through is needed.
		                boolean isValidSymbol = sd.isSymbolValid();
		                // Validity is tried in turn: the symbol's own flag, then a positive
		                // exchange code, then the presence of at least one synthetic on the node.
		                if(!isValidSymbol) {
		                    isValidSymbol = sd.getExchangeInt() > 0;
		                }
		                if (!isValidSymbol) {
		                	isValidSymbol = node.hasSynthetics() && node.syntheticStream().findFirst().isPresent();
		                }
		                this.isSymbolExpired = sd.isExpired();
		                this.isSymbolValid = isValidSymbol;

		                this.symbolError = sd.getErrorCode();
		                // A cell is struck out when its symbol is invalid or expired.
		                this.isStrikeOutSymbol = !isValidSymbol || isSymbolExpired;
		            }
		        }
		    }

            // setValueFont must run before setValueText because it sets isClearText, and
            // setValueColor must run before setValueBorder because the border color comes from the
            // background set here.
            setValueFont(columnValue, row, modelColumnIndex);
            setValueText(columnValue, row, modelColumnIndex);
            setValueColor(columnValue, row, modelColumnIndex, isSelected);
            setValueBorder(columnValue, row, modelColumnIndex, isSelected);
		} catch (Exception e) {
			StringOut.printException(e);
		}

		return this;
	}

	/**
	 * Only DoubleCalculatorValue numerics enter the first branch. A numeric value there never
	 * reaches the symbol strikeout test, even when its field ID is one of those listed.
	 */
	private void setValueFont(final ColumnValue columnValue, final int rowIndex, final int modelColumnIndex) {
        CalculatorValue value = columnValue.getCalculatorValue();
        if (value.isNumeric() && value instanceof DoubleCalculatorValue) {
            // FX mutable-currency values are blanked rather than struck, and that check takes
            // precedence over a failed currency conversion.
            if(((DoubleCalculatorValue) value).getField().isMutableCurrency() && isFXSymbol) {
                isClearText = true;
            }  else if (((DoubleCalculatorValue) value).isCurrencyFailed()) {
                setStrikethroughFont();
            }
        } else if (isStrikeOutSymbol && (value instanceof SymbolCalculatorValue || value.getField().getID() == 65482 || value.getField().getID() == 61770)) {
            setStrikethroughFont();
        }

        TreeTableNode node = columnValue.getTreeTableNode();
        // The italic font is applied after any strikethrough, so alternate rows show italic and
        // lose the strikethrough.
        if (node !=null && node.isAltRow()) {
            setItalicFont();
        }
    }

    private void setValueText(final ColumnValue columnValue, final int rowIndex, final int modelColumnIndex) {
        // Blanks FX mutable-currency cells; otherwise the text is the ColumnValue's own string
        // form.
        if (isClearText) {
            setText("");
        } else {
            setText(columnValue.toString());
        }
    }

    private void setValueColor(final ColumnValue columnValue, final int rowIndex, final int modelColumnIndex, final boolean isSelected) {

        // Color layering: base colors with row and P&L adjustments, then conditional colors, then
        // disabled colors for some target rows, then the selection adjustment, with later layers
        // overriding earlier ones.
        Color fgColor = tmTable.getFGColor(rowIndex, modelColumnIndex);
        Color bgColor = tmTable.getBGColor(rowIndex, modelColumnIndex);
        Color altColor = tmTable.getAltColor(rowIndex, modelColumnIndex); //get alt color

        fgColor = getForegroundDisplayColor(fgColor, columnValue, rowIndex, modelColumnIndex, isSelected);
        bgColor = getBackgroundDisplayColor(bgColor, altColor, columnValue, rowIndex, modelColumnIndex, isSelected);

        // Columns whose field is in COLOR_OE_FIELDS skip conditional coloring. For other columns a
        // matching rule replaces both foreground and background.
        if (! TMFields.COLOR_OE_FIELDS.contains(columnValue.getField())) {
            ConditionalColor.ColorValues colorValues = getConditionalColorValues(columnValue.getCalculatorValue(), rowIndex);
            if (colorValues != null) {
                fgColor = colorValues.getFGColor();
                bgColor = colorValues.getBGColor();
			}
        }

        TreeTableNode node = columnValue.getTreeTableNode();
        // Disabled colors apply only to detail nodes; summary nodes and cells without a node keep
        // the colors chosen so far.
        final boolean isDetailNode = node == null ? false : ! node.isSummary();
        if (isDetailNode) {
            final boolean hasTargets = node.hasTargets();
            final boolean hasOrders = node.hasOrders();
            boolean isDisableFX = false;
            final Optional<SymbolData> symbol = node.firstSymbolData();
            if (symbol.isPresent() && symbol.get().isCashItem()) {
                if (TMFields.FX_DISABLED_OE_FIELDS.contains(columnValue.getField())) {
                    isDisableFX = true;
                }
            }
            // Greys out rows that have targets but no orders and a canceled status, and rows with
            // targets whose cash-item symbol shows a field listed in FX_DISABLED_OE_FIELDS.
            if ( (hasTargets && !hasOrders && isEmptyCanceledTarget(node)) || (hasTargets && isDisableFX)) {
                bgColor = LAFSettings.getDisabledTextBgColor();
                fgColor = LAFSettings.getDisabledTextFgColor();
            }
        }

        if (isSelected) {
            // On a background whose channels are all 60 or above, the foreground is scaled to 20%,
            // e.g. (200,200,200) becomes (40,40,40); otherwise it is brightened.
            if (bgColor.getRed()>=60 && bgColor.getBlue()>=60 && bgColor.getGreen()>=60)
            {
                fgColor = getLighter(fgColor, .20f);
            }
            else
            {
                fgColor = fgColor.brighter();
            }
            // Very dark backgrounds, with every channel below 30, become a fixed grey of about 64,
            // since darker() would barely change them; all others are darkened.
            if (bgColor.getRed()<30 && bgColor.getBlue()<30 && bgColor.getGreen()<30)
            {
                bgColor = new Color( .25f, .25f, .25f );
            }
            else
            {
                bgColor = bgColor.darker();
            }
        }

        setForeground(fgColor);
        setBackground(bgColor);
    }

    /**
     * The border uses the final background and font, so it must run after setValueColor and
     * setValueFont.
     */
    void setValueBorder(final ColumnValue columnValue, final int rowIndex, final int modelColumnIndex, final boolean isSelected) {

        final Font font = getFont();

        // Right-aligned italic text gets the extra right inset.
        final boolean needsIndent = getAlignmentHint() == AlignmentHint.RIGHT && font != null && font.isItalic();

        Border border = noFocusBorder;

        // Side and editable columns get a one-pixel box in a shade of the cell background,
        // brighter when selected and darker otherwise.
        if (tmTable.isSideOrEditableColumn(modelColumnIndex)) {
            final Color borderColor = isSelected ?  getBackground().brighter() : getBackground().darker();
            border = BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor);
            if (needsIndent) {
               border = BorderFactory.createCompoundBorder(border, rightInsetBorder);
            }
        } else {
			// Setup the Grid from preferences
			final TMProperties properties = tmTable.getTMDefaultProperties();
			// Without default properties the border stays noFocusBorder. Otherwise a horizontal
			// grid draws a 1-pixel bottom edge and a vertical grid a 1-pixel right edge.
			if (properties != null) {
                final int showHorzGrid = properties.getBooleanProperty("dash2.view.show.horz.grid", false) ? 1 : 0;
                final int showVertGrid = properties.getBooleanProperty("dash2.view.show.vert.grid", false) ? 1 : 0;
                final Color gridColor = getGridColor();

                // With no grid lines enabled, right-aligned italic cells get only the inset
                // border.
                if (showHorzGrid == 0 && showVertGrid == 0 && needsIndent) {
                    border = rightInsetBorder;
                } else {
                    border = BorderFactory.createMatteBorder(0, 0, showHorzGrid, showVertGrid, gridColor);
                    if (needsIndent) {
                        border = BorderFactory.createCompoundBorder(border, rightInsetBorder);
                    }
                }
			}
		}

        setBorder(border);
    }

    /**
     * Uses the color scheme's QQGRID color when the scheme and that entry exist, and otherwise a
     * fixed light grey.
     */
    Color getGridColor() {
        final ColorScheme colorScheme = LAFSettings.getColorScheme();
        if (colorScheme != null) {
            Color qqGridColor = colorScheme.getColor("QQGRID");
            if (qqGridColor != null) {
                return qqGridColor;
            }
        }
        return ColoredButtonUtil.white170;
    }

    Color getForegroundDisplayColor(final Color initialColor, final ColumnValue columnValue, final int rowIndex, final int modelColumnIndex, final boolean isSelected) {
        Color fgColor = initialColor;
        CalculatorValue calculatorValue = columnValue.getCalculatorValue();

        // In position views, numeric P&L fields use the positive color only for values above zero;
        // a value of 0.0 gets the negative color.
        if (TMView.isPositionView(tmTable.getViewType()) && calculatorValue.isNumeric() && TMFields.COLOR_PL_FIELDS.contains(calculatorValue.getField())) {
            final double plValue = calculatorValue.getDouble();
            final DViewColor.ColorKey colorKey = plValue > 0.0 ? DViewColor.ColorKey.PL_FG_POS_KEY : DViewColor.ColorKey.PL_FG_NEG_KEY;
            fgColor = tmTable.getColorByKey(colorKey);
        } else if (tmTable.isSideOrEditableColumn(modelColumnIndex)) {
            if (TMFields.COLOR_OE_FIELDS.contains(calculatorValue.getField())) {
                fgColor = tmTable.getOEForeColor(rowIndex);
            } else {
                final TreeTableNode node = columnValue.getTreeTableNode();
                // Track tables show the side color for cells without a node; all other side and
                // editable cells ask the table for a target-status color.
                if (node == null && tmTable instanceof AbstractTrackTable) {
                    fgColor = tmTable.getSideColor(rowIndex);
                } else {
                    fgColor = tmTable.getTargetStatusForeColor(node, fgColor);
                }
            }
        }

        return fgColor;
    }

    Color getBackgroundDisplayColor(final Color initialColor, final Color alternateColor, final ColumnValue columnValue, final int rowIndex, final int modelColumnIndex, final boolean isSelected) {
        // Odd rows are shaded: with a base of (100,150,200), row 1 gets (95,142,190) while row 0
        // keeps the base.
        Color bgColor = rowIndex % 2 == 0 ? initialColor : getLighter(initialColor, COLOR_FACTOR);
        CalculatorValue calculatorValue = columnValue.getCalculatorValue();

        if ( TMView.isPositionView(tmTable.getViewType()) && calculatorValue.isNumeric() && TMFields.COLOR_PL_FIELDS.contains(calculatorValue.getField())) {
            final double plValue = calculatorValue.getDouble();
            final DViewColor.ColorKey colorKey = plValue > 0.0 ? DViewColor.ColorKey.PL_BG_POS_KEY : DViewColor.ColorKey.PL_BG_NEG_KEY;
            bgColor = tmTable.getColorByKey(colorKey);

        } else {
            final TreeTableNode node = columnValue.getTreeTableNode();
            // The matte border set here is later replaced, because setValueBorder runs afterwards
            // and calls setBorder again.
            if (tmTable.isSideOrEditableColumn(modelColumnIndex)) {
                // Side and editable columns are background colored and get a matte border
                if (SIDE_FIELD == tmTable.getFieldByModelIndex(modelColumnIndex)) {
                    bgColor = tmTable.getSideColor(rowIndex);
                } else if (POSITION_SIDE_FIELD == tmTable.getFieldByModelIndex(modelColumnIndex)) {
                    // Position-side cells take their background from the displayed text of the
                    // value.
                    final String posSideValue = calculatorValue.getDisplayString();
                    bgColor = TMTableUtil.getPositionSideBackgroundColor(posSideValue);
                } else if (node == null && tmTable instanceof AbstractTrackTable) {
                    bgColor = tmTable.getSideColor(rowIndex);
                } else {
                    bgColor = tmTable.getTargetStatusColor(node, bgColor);
                }
                final java.awt.Color borderColor = isSelected ? bgColor : bgColor.darker();
                setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor));
            } else if ( node != null && node.isAltRow()) {
                bgColor = alternateColor;
            }
        }
        return bgColor;
    }

    public void setFieldFormattingHintAlignment(FieldFormattingHints fieldFormattingHints) {
        // Null hints fall back to this renderer's default hint. DECIMAL and RIGHT both align
        // right, IGNORE keeps the current alignment, and any other hint centers the text.
        AlignmentHint alignment = (fieldFormattingHints != null) ? fieldFormattingHints.getAligmentHint() : alignmentHint;
        switch (alignment) {
            case DECIMAL:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            case LEFT:
                setHorizontalAlignment(SwingConstants.LEFT);
                break;
            case RIGHT:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            case IGNORE:
                break;
            case CENTER:
                setHorizontalAlignment(SwingConstants.CENTER);
            default:
                setHorizontalAlignment(SwingConstants.CENTER);
        }
    }

    /**
     * Set a default alignment hint for this renderer
     * 
     * @param alignmentHint
     *            AlignmentHint to apply to this renderer
     */
    @Override
    public void setAlignmentHint(AlignmentHint alignmentHint) {
        this.alignmentHint = alignmentHint;
    }

    AlignmentHint getAlignmentHint() {
        if (column < 0) {
            return alignmentHint;
        }
        // The formatting hints are looked up with the view column index stored by the last render
        // call.
        FieldFormattingHints fieldFormattingHints = tmTable.getFormattingHints(column);
        if(fieldFormattingHints != null) {
            return fieldFormattingHints.getAligmentHint();
        }
        return alignmentHint;
    }

	/**
	 * If no italic variant is cached yet, it is derived from the current font before being
	 * applied.
	 */
	private void setItalicFont() {
        if (italicFont == null) {
            updateDerivedFonts(getFont());
        }
        if (italicFont != null) {
            setFont(italicFont);
		}
	}

	private void setStrikethroughFont() {
        if (strikeFont == null) {
            updateDerivedFonts(getFont());
		}
        if (strikeFont != null) {
            setFont(strikeFont);
		}
	}

    private void updateFont(final JTable table) {
        final Font tableFont = table.getFont();
        // Fonts are rebuilt only when the table's font differs from the one in use, which avoids
        // deriving new fonts for every cell.
        if (!Objects.equals(tableFont, getFont())) {
            setFont(tableFont);
            updateDerivedFonts(tableFont);
        }
    }

    private void updateDerivedFonts(final Font font) {
        if (italicFont == null || strikeFont == null || ! Objects.equals(lastFont, font)) {
            lastFont = font;
			// The italic variant keeps bold when the base font is bold.
			italicFont = font.deriveFont(Font.ITALIC + (font.isBold() ? Font.BOLD : 0));
			strikeFont = font.deriveFont(STRIKE_THROUGH);
        }
    }

    /**
     * Cell-level rules are checked first. Row-level rules are consulted only when no cell rule
     * matched, and null means neither matched.
     */
    private ConditionalColor.ColorValues getConditionalColorValues(final CalculatorValue value, final int row) {
        //first check to see which conditional cell options have been defined.  This one gets precedence.
        final Collection<ConditionalColor> cellConditionalColors = tmTable.getCellConditionalColors();
        if (!cellConditionalColors.isEmpty()) {
            ConditionalColor.ColorValues colorValues = getCellColorValues(cellConditionalColors, value, row);
            if (colorValues != null) {
                return colorValues;
            }
        }
        //if no cell level options defined, then check to see if any row level options have been defined.
        final Collection<ConditionalColor> rowConditionalColors = tmTable.getRowConditionalColors();
        if (!rowConditionalColors.isEmpty()) {
            return getRowColorValues(rowConditionalColors, value, row);
        }
        return null;
    }

    /**
     * return back the color values for conditions which should be applied to a CELL
     * @param conditionalColors
     * @param value
     * @param row
     * @return
     */
    private ConditionalColor.ColorValues getCellColorValues(final Collection<ConditionalColor> conditionalColors, final CalculatorValue value, final int row) {
        final TreeTableNode node = tmTable.getTreeTableNode(row);
        if (node == null) {
            return null;
        }
        final boolean isSummaryNode = node.isSummary();
        final boolean isDetailNode = ! isSummaryNode;
        final boolean isOrders = node.hasOrders();
        final boolean isTargets = node.hasTargets();
        // Target rules apply to summary nodes and to detail nodes with targets; order rules apply
        // only to detail nodes with orders.
        final boolean isTargetColor = isDetailNode && isTargets || isSummaryNode;
        final boolean isOrderColor = isDetailNode && isOrders;

        // Only rules for this cell's field are tested against this cell's value, and the first
        // match in collection order wins.
        return conditionalColors.stream()
                .filter(c -> Objects.equals(value.getField(), c.getField()))
                .filter(c -> (c.isTarget() && isTargetColor) || (c.isOrder() && isOrderColor))
                .filter(c -> c.evaluate(value))
                .findFirst()
                .map(c -> c.getColorValues())
                .orElse(null);
    }

    private ConditionalColor.ColorValues getRowColorValues(final Collection<ConditionalColor> conditionalColors, final CalculatorValue value, final int row) {
        final TreeTableNode node = tmTable.getTreeTableNode(row);
        if (node == null) {
            return null;
        }
        final boolean isSummaryNode = node.isSummary();
        final boolean isDetailNode = ! isSummaryNode;
        final boolean hasOrders = node.hasOrders();
        final boolean hasTargets = node.hasTargets();
        final boolean isTargetColor = isDetailNode && hasTargets || isSummaryNode;
        final boolean isOrderColor = isDetailNode && hasOrders;

        // With no field filter, each rule is tested against the node's value for that rule's
        // field, so one matching rule colors every cell in the row.
        return conditionalColors.stream()
                .filter(c -> (c.isTarget() && isTargetColor) || (c.isOrder() && isOrderColor))
                .filter(c -> c.evaluate(node.getOrCalculateValue(c.getField())))
                .findFirst()
                .map(c -> c.getColorValues())
                .orElse(null);
    }

	@Override
	public String toString() {
	    return getText();
	}

	private static boolean isEmptyCanceledTarget(final TreeTableNode tmNode) {
        if ( tmNode == null) {
            return false;
        }
        // Compares the status read from the node's OE field against a fixed status code; a null
        // node never qualifies.
        int status = tmNode.findOEField(36904).getDataAsInt();
        if (status == 36914) {
            return true;
        }
        return false;
    }

    private static Color getLighter(Color initialColor, float percentOfInitialColor )
    {
        // Each channel is multiplied by the factor and truncated, so factors below 1 darken the
        // color, e.g. red 101 times 0.95 gives 95.
        Color returnColor = new Color(Math.max((int) (initialColor.getRed() * percentOfInitialColor), 0),
                Math.max((int) (initialColor.getGreen() * percentOfInitialColor), 0),
                Math.max((int) (initialColor.getBlue() * percentOfInitialColor), 0));

        if (Color.BLACK.equals(initialColor)) {
        	returnColor = LIGHTER_BLACK;
        }

        return returnColor;
    }


}
