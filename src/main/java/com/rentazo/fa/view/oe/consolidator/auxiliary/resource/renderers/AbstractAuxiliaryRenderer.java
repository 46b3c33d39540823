/*
 * Base table cell renderer for cells that hold a SingleOrderActionValue. Each render unwraps the
 * CalculatorValue, applies font, text, colors and border in that order, then sets alignment.
 * Subclasses supply the four abstract hooks for text, foreground, background and border. The
 * TypedCellRenderer displayProvider supplies base colors, row data, a highlight column and
 * optional per-column formatting hints. Each call returns this same component, so the column field
 * and any property a step leaves unset carry over from the previous cell.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that can incorporate user-supplied formatting using a
 * {@link TypedCellRenderer}.
 */
public abstract class AbstractAuxiliaryRenderer<T> extends DefaultTableCellRenderer implements AlignmentTableCellRenderer
{
    /**
     * Null when the toolkit offers no desktop font hints.
     */
    public static final Map<?, ?> DESKTOP_HINTS =
            (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

    static public final Color SEPARATOR_FG_COLOR = new Color(255, 255, 255);
    static public final Color SEPARATOR_BG_COLOR = new Color(69, 64, 56);

    protected static final String EMPTY = "";
    protected static final String DECIMAL = ".";
    protected static final String SPACE = " ";
    protected static final String DASH = "-";
    protected static final String POINT_ZERO = DECIMAL + "0000";

    /**
     * Scale used by subclasses for row striping; 0.95 turns a channel of 200 into 190.
     */
    protected static final float COLOR_FACTOR = 0.95f;

    /**
     * View column of the cell being rendered. It is set at the start of each
     * getTableCellRendererComponent call, read by getAlignmentHint, and stays -1 until the first
     * render.
     */
    protected int column = -1;

    /**
     * Fallback used when the provider gives no hints for the column.
     */
    private AlignmentHint alignmentHint = AlignmentHint.CENTER;

    /**
     * Gets the string to display in table
     */
    public abstract String getDisplayString(final TypedCellRenderer<T> displayProvider, final CalculatorValue value, int row,
            int column);

    /**
     * Gets the objects foreground color for table
     */
    public abstract Color getForegroundDisplayColor(Color initialColor, TypedCellRenderer<T> displayProvider,
            final CalculatorValue value, int row, int column, boolean isSelected);

    /**
     * Gets the objects background color for table
     */
    public abstract Color getBackgroundDisplayColor(Color initialColor, Color alternateColor, TypedCellRenderer<T> displayProvider,
            final CalculatorValue value, int row, int column, boolean isSelected);

    /**
     * Gets cell border.
     */
    public abstract Border getCellBorder(Color fileGroupColor, TypedCellRenderer<T> displayProvider, final CalculatorValue value,
            int row, int column, boolean isSelected);

    /**
     * The thing that supplies the formatting to this renderer.
     */
    public final TypedCellRenderer<T> displayProvider;

    public AbstractAuxiliaryRenderer(final TypedCellRenderer<T> displayProvider)
    {
        this.displayProvider = displayProvider;
    }

    @Override
    public void setAlignmentHint(AlignmentHint alignmentHint)
    {
        this.alignmentHint = alignmentHint;
    }

    public AlignmentHint getAlignmentHint()
    {
        // Per-column hints from a FormattingHintable provider take precedence over the value from
        // setAlignmentHint. The lookup uses the view column kept in column, while the other hooks
        // receive the model index.
        if (displayProvider instanceof FormattingHintable)
        {
            FormattingHintable hintable = (FormattingHintable) displayProvider;
            FieldFormattingHints hints = hintable.getFormattingHints(column);
            if (hints != null)
            {
                return hints.getAligmentHint();
            }
        }
        return alignmentHint;
    }

    /**
     * Scales each component of a color by the given factor; black maps to a dark gray.
     */
    public static Color getLighter(final Color initialColor, final float percentOfInitialColor)
    {
        // Each channel is truncated after scaling, so 0.95 on (200, 100, 50) gives (190, 95, 47).
        // The input alpha is dropped, and a factor above 1 can push a channel past 255, which
        // Color rejects with IllegalArgumentException.
        Color returnColor =
                new Color(Math.max((int) (initialColor.getRed() * percentOfInitialColor), 0), Math.max((int) (initialColor
                        .getGreen()
                        * percentOfInitialColor), 0), Math.max((int) (initialColor.getBlue() * percentOfInitialColor), 0));
        // Black scaled by any factor stays black, so it maps instead to a fixed gray of 26 per
        // channel.
        if (initialColor.equals(Color.black))
        {
            returnColor = new Color(0.1f, 0.1f, 0.1f);
        }
        return returnColor;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected,
            final boolean hasFocus, final int row, int column)
    {
        this.column = column;
        final int modelColumnIndex = TMTableUtil.getModelIndex(table, column);
        final int highlightColumnIndex = displayProvider.getHighlightColumnIndex();
        // With a highlight column set, the table's own selection is replaced: only the selected
        // row's cell in that model column renders as selected. With highlight column 3 and
        // selected row 5, only row 5 in model column 3 is drawn selected.
        if (highlightColumnIndex > -1)
        {
            int selectedRow = table.getSelectedRow();
            isSelected = (row == selectedRow && highlightColumnIndex == modelColumnIndex);
        }
        if (value instanceof SingleOrderActionValue)
        {
            final CalculatorValue calculatorValue = ((SingleOrderActionValue) value).getCalculatorValue();
            try
            {
                // Order matters: setValueBorder reads getBackground(), which setValueColor has
                // just set, so the border matches this cell's final background.
                setValueFont(table, calculatorValue);
                setValueDisplay(calculatorValue, row, modelColumnIndex);
                setValueColor(calculatorValue, row, modelColumnIndex, isSelected);
                setValueBorder(calculatorValue, getBackground(), row, modelColumnIndex, isSelected);
            }
            catch (Exception e)
            {
                // An exception from any hook is printed and the remaining steps are skipped, yet
                // alignment still runs and the component is returned.
                e.printStackTrace();
            }
            setAlignment();
        }
        else
        {
            // Other value types only log a message; text, colors and border stay as the previous
            // call left them.
            String valueInfo = (value == null ? "null" : (value.getClass().getSimpleName() + ", " + value.toString()));
            System.out.println("Error [" + getClass().getSimpleName() + "]: Unhandled value type " + valueInfo);
        }
        return this;
    }

    private void setValueBorder(final CalculatorValue value, final Color backgroundColor, final int rowIndex,
            final int modelColumnIndex, final boolean isSelected)
    {
        // A null value, or a hook returning null, falls back to the default no-focus border.
        Border border = noFocusBorder;
        if (value != null)
        {
            final Border cellBorder = getCellBorder(backgroundColor, displayProvider, value, rowIndex, modelColumnIndex, isSelected);
            if (cellBorder != null)
            {
                border = cellBorder;
            }
        }
        setBorder(border);
    }

    private void setValueDisplay(final CalculatorValue value, final int rowIndex, final int modelColumnIndex)
    {
        // Check if the negative values need to be formatted as parenthesis
        if (value instanceof DoubleCalculatorValue)
        {
            DoubleCalculatorValue calculatorValue = (DoubleCalculatorValue) value;
            double doubleValue = calculatorValue.getDouble();
            // NaN renders as empty text without calling getDisplayString.
            if (Double.isNaN(doubleValue))
            {
                setText(EMPTY);
                return;
            }
            // Only DoubleCalculatorValue values are checked for sign; every other type uses
            // getDisplayString unchanged.
            if ((doubleValue < 0) && isUseNegParentheses())
            {
                final String textValue = getDisplayString(displayProvider, value, rowIndex, modelColumnIndex);
                final String parenthesisTextValue = getNegParenthesisFormat(textValue);
                setText(parenthesisTextValue);
                return;
            }
        }

        final String textValue = getDisplayString(displayProvider, value, rowIndex, modelColumnIndex);
        setText(textValue);
    }

    private void setValueFont(JTable table, CalculatorValue value)
    {
        Font font = table.getFont();

        // A currency failure switches to an italic variant of the table font with the same name
        // and size.
        if ((value instanceof DoubleCalculatorValue) && ((DoubleCalculatorValue) value).isCurrencyFailed())
        {
            setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
        }
        else
        {
            setFont(font);
        }
    }

    private void setAlignment()
    {
        AlignmentHint alignment = getAlignmentHint();
        if (alignment == null)
        {
            // No hint means LEFT; IGNORE leaves whatever alignment the component already had.
            alignment = AlignmentHint.LEFT;
        }
        switch (alignment)
        {
            case DECIMAL:
                setHorizontalAlignment(RIGHT);
                break;
            case LEFT:
                setHorizontalAlignment(LEFT);
                break;
            case RIGHT:
                setHorizontalAlignment(RIGHT);
                break;
            case IGNORE:
                break;
            case CENTER:
                setHorizontalAlignment(CENTER);
                break;
            default:
                setHorizontalAlignment(CENTER);
                break;
        }
    }

    private void setValueColor(final CalculatorValue value, final int rowIndex, final int modelColumnIndex, final boolean isSelected)
    {
        // Provider colors are the base. The hooks adjust them only when a value exists; otherwise
        // specialized columns take the row's side color.
        Color fgColor = displayProvider.getFGColor(rowIndex, modelColumnIndex);
        Color bgColor = displayProvider.getBGColor(rowIndex, modelColumnIndex);
        Color altColor = displayProvider.getAltColor(rowIndex, modelColumnIndex);

        if (value != null)
        {
            fgColor = getForegroundDisplayColor(fgColor, displayProvider, value, rowIndex, modelColumnIndex, isSelected);
            bgColor = getBackgroundDisplayColor(bgColor, altColor, displayProvider, value, rowIndex, modelColumnIndex, isSelected);
        }
        else
        {
            final boolean isSpecializedColumn = displayProvider.isSpecializedColumn(modelColumnIndex);
            if (isSpecializedColumn)
            {
                bgColor = displayProvider.getSideColor(rowIndex);
            }
        }

        T node = displayProvider.getRowData(rowIndex);
        if (node instanceof TreeTableNode)
        {
            final TreeTableNode tmNode = (TreeTableNode) node;
            // Set canceled target background color
            boolean isSummaryNode = tmNode.isSummary();
            boolean isDetailNode = !isSummaryNode;
            boolean hasOrders = tmNode.hasOrders();
            boolean hasTargets = tmNode.hasTargets();
            // Detail nodes with targets but no orders, whose field 36904 equals 36914, are drawn
            // in the disabled colors, overriding the hook results.
            if (isDetailNode && hasTargets && !hasOrders && isEmptyCanceledTarget(tmNode))
            {
                bgColor = LAFSettings.getDisabledTextBgColor();
                fgColor = LAFSettings.getDisabledTextFgColor();
            }
        }
        if (isSelected)
        {
            // this is to prevent foreground brighter() from setting colors to white
            if ((bgColor.getRed() >= 60) && (bgColor.getBlue() >= 60) && (bgColor.getGreen() >= 60))
            {
                fgColor = getLighter(fgColor, 0.2f);
            }
            else
            {
                fgColor = fgColor.brighter();
            }
            // this is to prevent background darker() from setting colors to black
            if ((bgColor.getRed() < 30) && (bgColor.getBlue() < 30) && (bgColor.getGreen() < 30))
            {
                bgColor = new Color(0.25f, 0.25f, 0.25f);
            }
            else
            {
                bgColor = bgColor.darker();
            }
        }
        setForeground(fgColor);
        setBackground(bgColor);
    }

    private static boolean isEmptyCanceledTarget(TreeTableNode tmNode)
    {
        int status = tmNode.findOEField(36904).getDataAsInt();
        if (status == 36914)
        {
            return true;
        }
        return false;
    }

    /**
     * Check if double negative numbers should be presented with parentheses.
     *
     * @return true/false determining whether the negative numeric values should be formatted
     *         as parentheses.
     */
    private static boolean isUseNegParentheses()
    {
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults == null)
        {
            return false;
        }
        // Only the text "true", in any letter case, enables parentheses; a missing property yields
        // false.
        final Boolean useNegParentheses =
                Boolean.valueOf(oeDefaults.getProperty(null, "oe.view.numeric.format.neg.paren"));
        return useNegParentheses;
    }

    /**
     * Formats the value to either show no '-' or put the value inside '(' ')'
     *
     * @param value
     *            the value to be formatted
     * @return formatted value
     */
    private String getNegParenthesisFormat(final String value)
    {
        String retStr = value;
        // Examples: "-12.50" and "12.50" both become "(12.50)", while text already in parentheses,
        // such as "(12.50)", is unwrapped to "12.50".
        if (value.startsWith("(") && value.endsWith(")"))
        {
            // Already parenthesis format
            retStr = value.substring(1, value.length() - 1);
        }
        else if (value.startsWith(DASH))
        {
            // Start of neg number
            retStr = value.substring(1, value.length());
            retStr = "(" + retStr + ")";
        }
        else
        {
            // No other format specific
            retStr = "(" + retStr + ")";
        }
        return retStr;
    }
}
