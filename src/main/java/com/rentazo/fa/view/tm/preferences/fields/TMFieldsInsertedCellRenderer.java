/*
 * Renders rows of the inserted-fields list, building each row's text from its TMFieldItem and, for
 * unselected rows, choosing a foreground color from the item's editability or its field type.
 * Change fields get their title plus a suffix built from their inc/dec kind, change type and unit;
 * all other values use toString. The color slots are static and shared by every renderer instance,
 * so a call to updateThemeColors changes them for all renderers. Each instance calls
 * updateThemeColors once, on its first render, so the palette matches the current look-and-feel
 * text color before any row is painted.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class
    TMFieldsInsertedCellRenderer
    extends DefaultListCellRenderer
{
    /**
     * Fixed dark-on-light palette: updateThemeColors restores every slot to these constants when
     * the theme text is dark, and its bright branch derives SECTOR, DAY and CUSTOMER from them
     * with brighter().
     */
    public static final Color   DEF_DKLT = Color.BLACK;
    public static final Color   DEF_SELECTED_DKLT = new Color(128, 128, 128);
    public static final Color   EDITABLE_DKLT = Color.RED.darker();
    public static final Color   EDITABLE_SELECTED_DKLT = new Color(200, 90, 90);
    public static final Color   ANALYTICS_DKLT = new Color(0, 48, 160);
    public static final Color   ANALYTICS_SELECTED_DKLT = new Color(108, 140, 210);
    public static final Color   CUSTOM_DKLT = new Color(22, 125, 22);
    public static final Color   CUSTOM_SELECTED_DKLT = new Color(112, 255, 112);
    public static final Color   INDUSTRY_DKLT = new Color(0, 112, 112);
    public static final Color   INDUSTRY_SELECTED_DKLT = new Color(110, 180, 180);
    public static final Color   SECTOR_DKLT = new Color(175, 175, 55);
    public static final Color   SECTOR_SELECTED_DKLT = new Color(255, 255, 112);
    public static final Color   DAY_DKLT = new Color(200, 130, 30);
    public static final Color   DAY_SELECTED_DKLT = new Color(255, 190, 90);
    public static final Color   CUSTOMER_DKLT = new Color(255, 20, 147);
    public static final Color   CUSTOMER_SELECTED_DKLT = new Color(255, 75, 175);

    /**
     * Public mutable slots, initialised to the DKLT constants; within this class only
     * updateThemeColors reassigns them, and the renderer reads EDITABLE_COLOR directly for
     * editable items.
     */
    public static Color DEF_COLOR = DEF_DKLT;
    public static Color DEF_SELECTED_COLOR = DEF_SELECTED_DKLT;

    public static Color EDITABLE_COLOR = EDITABLE_DKLT;
    public static Color EDITABLE_SELECTED_COLOR = EDITABLE_SELECTED_DKLT;

    public static Color ANALYTICS_COLOR = ANALYTICS_DKLT;
    public static Color ANALYTICS_SELECTED_COLOR = ANALYTICS_SELECTED_DKLT;

    public static Color SECTOR_COLOR = SECTOR_DKLT;
    public static Color SECTOR_SELECTED_COLOR = SECTOR_SELECTED_DKLT;

    public static Color CUSTOM_COLOR = CUSTOM_DKLT;
    public static Color CUSTOM_SELECTED_COLOR = CUSTOM_SELECTED_DKLT;

    public static Color INDUSTRY_COLOR = INDUSTRY_DKLT;
    public static Color INDUSTRY_SELECTED_COLOR = INDUSTRY_SELECTED_DKLT;

    public static Color DAY_COLOR = DAY_DKLT;
    public static Color DAY_SELECTED_COLOR = DAY_SELECTED_DKLT;

    public static Color CUSTOMER_COLOR = CUSTOMER_DKLT;
    public static Color CUSTOMER_SELECTED_COLOR = CUSTOMER_SELECTED_DKLT;

    /**
     * Per-instance flag while the colors are static, so every new renderer refreshes the shared
     * palette once, on its first paint.
     */
    private boolean themeColorsDone = false;

    /**
     * Runs updateThemeColors at most once per instance; a theme change after the first paint is
     * only picked up if updateThemeColors is called directly.
     */
    private void initThemeColors()
    {
        if (!themeColorsDone)
        {
            updateThemeColors();

            themeColorsDone = true;
        }
    }

    /**
     * Picks the field type that decides an item's color. For example, if allFrom returns [RANGE,
     * X] and the item is not range enabled, the filter drops RANGE and X is used; if it returns
     * only [RANGE], the single-match branch takes RANGE and the later check turns it into
     * STANDARD.
     */
    Color getItemForegroundColor(TMFieldItem item)
    {
        final List<TMFieldType> fieldTypes = TMFieldType.allFrom(item.getFid());
        final int matchingFields = fieldTypes.size();

        TMFieldType fieldType;

        // Several matches: the first type in list order that is not a disabled RANGE wins, and
        // STANDARD is used if the filter leaves none.
        if (matchingFields > 1)
        {
            fieldType =
                fieldTypes
                    .stream()
                    .filter(t -> t != TMFieldType.RANGE || item.isRangeEnabled())
                    .findFirst()
                    .orElse(TMFieldType.STANDARD);
        }
        else
        {
            // An empty list gives STANDARD; a single match is taken unfiltered, which is why the
            // RANGE check below is still needed.
            fieldType = matchingFields == 1 ? fieldTypes.get(0) : TMFieldType.STANDARD;
        }

        // A range field type is only shown as such when the item is range
        // enabled; otherwise it is shown as standard.

        if (fieldType == TMFieldType.RANGE && !item.isRangeEnabled())
        {
            fieldType = TMFieldType.STANDARD;
        }

        return TMFieldItem.getForegroundColor(fieldType);
    }

    /**
     * Selected rows keep the list's selection colors; only a non-null, unselected item gets a type
     * color, and an editable item always takes EDITABLE_COLOR whatever its field type.
     */
    @Override
    public Component getListCellRendererComponent(
        JList           list,
        Object      value,
        int             index,
        boolean         isSelected,
        boolean         cellHasFocus)
    {
        // Must run before any color slot is read below.
        initThemeColors();

        // DefaultListCellRenderer returns itself, so label and this are the same component, and
        // super has already set the text to the value's toString.
        JLabel label = (JLabel)super.getListCellRendererComponent(
            list,
            value,
            index,
            isSelected,
            cellHasFocus);

        // Set the text
        try
        {
            // If building the text throws, for example because the change type is null and the
            // switch on it fails, the trace is printed and the label keeps the toString text set
            // by super.
            setText(value == null ? "" : getDisplayString(value));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set the background and foreground colors
        setBackground(isSelected ? list.getSelectionBackground(): list.getBackground());
        // Resets both colors from the list so that the branch below only has to override the
        // foreground for unselected items.
        setForeground(isSelected ? list.getSelectionForeground(): list.getForeground());

        // Values must be TMFieldItem or null; any other type throws ClassCastException here,
        // outside the try.
        final TMFieldItem fieldItem = (TMFieldItem)value;

        if (fieldItem != null && !isSelected)
        {
            if (fieldItem.isEditable())
            {
                label.setForeground(EDITABLE_COLOR);
            }
            else
            {
                label.setForeground(getItemForegroundColor(fieldItem));
            }
        }

        return label;
    }

    /**
     * Builds the text for a change field as title, then an optional " (Inc " or " (Dec " prefix,
     * then a type-specific ending. For example, a Size change with Inc, size 5 and Lot unit gives
     * "title (Inc 5x)", and a Price change with Dec, Tick unit and 3 ticks gives "title (Dec 3x)".
     * When getIncType is null no prefix is added, so the ending follows the title directly.
     */
    private String getDisplayString(Object value) throws Exception
    {
        String displayString = null;

        TMFieldItem fieldItem = (TMFieldItem)value;

        if (fieldItem.getFid() instanceof ChangeTMField)
        {
            ChangeTMField cfid = (ChangeTMField)fieldItem.getFid();

            displayString = cfid.getTitle();

            ChangeTMField.IncType incOrDec = cfid.getIncType();
            if (incOrDec != null)
            {
                switch (incOrDec)
                {
                    case Dec:
                        displayString += " (Dec ";
                        break;

                    case Inc:
                        displayString += " (Inc ";
                        break;

                    default:
                        break;
                }
            }

            ChangeTMField.Type type = cfid.getChangeType();
            switch (type)
            {
                case Size:
                    displayString += cfid.getSize();
                    // The Lot unit adds an "x" after the size; any other unit shows the bare size.
                    if (cfid.getUnitType() == ChangeTMField.Unit.Lot)
                        displayString += "x";
                    displayString += ")";
                    break;

                case Price:
                    ChangeTMField.Unit unit = cfid.getUnitType();
                    // A null unit, or a unit other than Static or Tick, ends with "1x)".
                    if (unit != null)
                    {
                        switch (unit)
                        {
                            case Static:
                                displayString += cfid.getPrice() + ")";
                                break;

                            case Tick:
                                displayString += cfid.getTicks() + "x)";
                                break;

                            default:
                                displayString += "1x)";
                                break;
                        }
                    }
                    else
                        displayString += "1x)";
                    break;

                default:
                    // Change types other than Size and Price always end with "1)".
                    displayString += "1)";
                    break;
            }
        }
        else
        {
            // Items whose fid is not a ChangeTMField show their toString unchanged.
            displayString = value.toString();
        }
        return displayString;
    }

    /**
     * Chooses the palette from the luminosity of the look-and-feel text color. Above 127, the
     * bright palette applies: DEF takes the text color itself, and each selected variant is passed
     * to LAFTheme.blendColor with DARK_GRAY and the weights 0.6 and 0.4. At 127 or below, every
     * slot is reset to its DKLT constant, so calling this again after a theme switch fully reverts
     * the palette.
     */
    public static void updateThemeColors() {
        final Color fg = LAFSettings.getTextFgColor();
        final int lum = ImageUtil.getLuminosity(fg);

        if (lum > 127) {
            DEF_COLOR           = fg;
            DEF_SELECTED_COLOR  = LAFTheme.blendColor(DEF_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            EDITABLE_COLOR          = new Color(255, 60, 0);
            EDITABLE_SELECTED_COLOR = LAFTheme.blendColor(EDITABLE_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            ANALYTICS_COLOR          = new Color(0, 220, 255);
            ANALYTICS_SELECTED_COLOR = LAFTheme.blendColor(ANALYTICS_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            CUSTOM_COLOR          = new Color(184, 69, 255);
            CUSTOM_SELECTED_COLOR = LAFTheme.blendColor(CUSTOM_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            INDUSTRY_COLOR          = new Color(0, 255, 80);
            INDUSTRY_SELECTED_COLOR = LAFTheme.blendColor(INDUSTRY_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            SECTOR_COLOR          = SECTOR_DKLT.brighter();
            SECTOR_SELECTED_COLOR = LAFTheme.blendColor(SECTOR_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            DAY_COLOR          = DAY_DKLT.brighter();
            DAY_SELECTED_COLOR = LAFTheme.blendColor(DAY_COLOR, Color.DARK_GRAY, 0.6, 0.4);

            CUSTOMER_COLOR          = CUSTOMER_DKLT.brighter();
            CUSTOMER_SELECTED_COLOR = LAFTheme.blendColor(CUSTOMER_COLOR, Color.DARK_GRAY, 0.6, 0.4);
        }
        else {
            DEF_COLOR           = DEF_DKLT;
            DEF_SELECTED_COLOR  = DEF_SELECTED_DKLT;

            EDITABLE_COLOR          = EDITABLE_DKLT;
            EDITABLE_SELECTED_COLOR = EDITABLE_SELECTED_DKLT;

            ANALYTICS_COLOR          = ANALYTICS_DKLT;
            ANALYTICS_SELECTED_COLOR = ANALYTICS_SELECTED_DKLT;

            CUSTOM_COLOR          = CUSTOM_DKLT;
            CUSTOM_SELECTED_COLOR = CUSTOM_SELECTED_DKLT;

            INDUSTRY_COLOR          = INDUSTRY_DKLT;
            INDUSTRY_SELECTED_COLOR = INDUSTRY_SELECTED_DKLT;

            SECTOR_COLOR          = SECTOR_DKLT;
            SECTOR_SELECTED_COLOR = SECTOR_SELECTED_DKLT;

            DAY_COLOR          = DAY_DKLT;
            DAY_SELECTED_COLOR = DAY_SELECTED_DKLT;

            CUSTOMER_COLOR          = CUSTOMER_DKLT;
            CUSTOMER_SELECTED_COLOR = CUSTOMER_SELECTED_DKLT;
        }
    }

}
