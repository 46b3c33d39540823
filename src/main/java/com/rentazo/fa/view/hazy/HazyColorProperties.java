/*
 * Holds the colors for showing hazy and pending orders: whether to color the whole row, row text
 * and background colors, a symbol-side text color, and eight cell colors picked by the int
 * constants. Defaults come from the look-and-feel settings and the order-entry color defaults.
 * saveColorProperties writes every value into a SettingsData under keys that start with a layout
 * name, and loadColorProperties reads them back into a new instance. Any key that is missing falls
 * back to its default.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;

import java.awt.Color;
import java.util.ArrayList;

public class HazyColorProperties {
    /**
     * These are indexes into cellCustomColors. The constructor adds the defaults in this same
     * order, so a slot's position must match its constant. The get and put methods accept only 0
     * through 7.
     */
    public final static int BUY_PENDING_COLOR = 0;
    public final static int SELL_PENDING_COLOR = 1;
    public final static int SSHORT_PENDING_COLOR = 2;
    public final static int BCOVER_PENDING_COLOR = 3;

    public final static int BUY_HAZY_COLOR = 4;
    public final static int SELL_HAZY_COLOR = 5;
    public final static int SSHORT_HAZY_COLOR = 6;
    public final static int BCOVER_HAZY_COLOR = 7;

    /**
     * Each suffix is appended to the layout name to form a settings key. Cell keys also get the
     * slot index appended, as in "HazyCellColor3".
     */
    public final static String HAZY_COLOR_ROW_LID = "HazyColorRow";
    public final static String HAZY_FG_ROW_COLOR_LID = "HazyFGRowColor";
    public final static String HAZY_BG_ROW_COLOR_LID = "HazyBGRowColor";
    public final static String HAZY_CELL_COLOR_LID = "HazyCellColor";
    public final static String HAZY_SYM_SIDE_FG_ROW_COLOR_LID = "HazySymSideFGRowColor";
    public final static String DOT = ".";


    private boolean colorEntireRow = true;
    private Color fgColor = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
    private Color bgColor = compareBrightness(fgColor, LAFSettings.getTextFgColor()) ? LAFSettings.getTextFgColor() : LAFSettings.getTextBgColor();
    private Color symSideFgColor = fgColor;
    private ArrayList<Color> cellCustomColors;

    private final static Color DEFAULT_BUY_PENDING_COLOR = OEColorDefaults.getColor(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT + OrderEntryStrings.BUY_STRING);
    private final static Color DEFAULT_SELL_PENDING_COLOR = OEColorDefaults.getColor(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT + OrderEntryStrings.SELL_STRING);
    private final static Color DEFAULT_SSHORT_PENDING_COLOR = OEColorDefaults.getColor(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT + OrderEntryStrings.SSHORT_STRING);
    private final static Color DEFAULT_BCOVER_PENDING_COLOR = OEColorDefaults.getColor(OrderEntryStrings.STATUS_ACKNOWLEDGED + DOT + OrderEntryStrings.BCOVER_STRING);

    /**
     * The hazy slots start with the same defaults as the matching pending slots.
     */
    private final static Color DEFAULT_BUY_HAZY_COLOR = DEFAULT_BUY_PENDING_COLOR;
    private final static Color DEFAULT_SELL_HAZY_COLOR = DEFAULT_SELL_PENDING_COLOR;
    private final static Color DEFAULT_SSHORT_HAZY_COLOR = DEFAULT_SSHORT_PENDING_COLOR;
    private final static Color DEFAULT_BCOVER_HAZY_COLOR = DEFAULT_BCOVER_PENDING_COLOR;

    public HazyColorProperties(boolean entireRow, Color textColor, Color backgroundColor, Color ssTextColor) {
        this.colorEntireRow = entireRow;
        this.fgColor = textColor;
        this.bgColor = backgroundColor;
        this.symSideFgColor = ssTextColor;

        cellCustomColors = new ArrayList<Color>();
        cellCustomColors.add(DEFAULT_BUY_PENDING_COLOR);
        cellCustomColors.add(DEFAULT_SELL_PENDING_COLOR);
        cellCustomColors.add(DEFAULT_SSHORT_PENDING_COLOR);
        cellCustomColors.add(DEFAULT_BCOVER_PENDING_COLOR);

        cellCustomColors.add(DEFAULT_BUY_HAZY_COLOR);
        cellCustomColors.add(DEFAULT_SELL_HAZY_COLOR);
        cellCustomColors.add(DEFAULT_SSHORT_HAZY_COLOR);
        cellCustomColors.add(DEFAULT_BCOVER_HAZY_COLOR);
    }

    /**
     * An index outside 0..7 returns black instead of throwing. A list built by the constructor or
     * setCellColors always has at least eight entries, so a valid index never goes out of bounds.
     */
    public Color getCellColor(int colorIndex) {
        Color returnColor = Color.BLACK;

        if (colorIndex >= BUY_PENDING_COLOR && colorIndex <= BCOVER_HAZY_COLOR) {
            returnColor = cellCustomColors.get(colorIndex);
        }

        return returnColor;
    }

    /**
     * An index outside 0..7 is ignored without error.
     */
    public void putCellColor(int colorIndex, Color newColor) {
        if (colorIndex >= BUY_PENDING_COLOR && colorIndex <= BCOVER_HAZY_COLOR) {
            cellCustomColors.set(colorIndex, newColor);
        }
    }

    /**
     * Replaces every slot and skips null entries, so later colors move down to fill the gap; any
     * slots still missing at the end are filled with the default colors.
     */
    public void setCellColors(Color[] cellColors) {
        cellCustomColors.clear();
        if (cellColors != null) {
            for (int x = 0; x < cellColors.length; x++) {
                if (cellColors[x] != null) {
                    cellCustomColors.add(cellColors[x]);
                }
            }
        }
        Color[] defaults = {DEFAULT_BUY_PENDING_COLOR, DEFAULT_SELL_PENDING_COLOR, DEFAULT_SSHORT_PENDING_COLOR, DEFAULT_BCOVER_PENDING_COLOR,
                DEFAULT_BUY_HAZY_COLOR, DEFAULT_SELL_HAZY_COLOR, DEFAULT_SSHORT_HAZY_COLOR, DEFAULT_BCOVER_HAZY_COLOR};
        // Filling starts at the current size, so only the trailing slots get defaults. For
        // example, five non-null inputs leave slots 5 to 7 with their own defaults. If more than
        // eight non-null colors are given, nothing is added and the extra entries are kept.
        for (int x = cellCustomColors.size(); x < defaults.length; x++) {
            cellCustomColors.add(defaults[x]);
        }
    }

    public void setTextColor(Color textColor) {
        fgColor = textColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        bgColor = backgroundColor;
    }

    public void setColorRow(boolean entireRow) {
        colorEntireRow = entireRow;
    }

    public boolean getColorRow() {
        return colorEntireRow;
    }

    public Color getBackgroundColor() {
        return bgColor;
    }

    public Color getTextColor() {
        return fgColor;
    }


    public Color getSymSideTextColor() {
        return symSideFgColor;
    }

    public Color[] getCellColors() {
        // ArrayList.toArray fills a new array, so changing the returned array does not change the
        // stored colors.
        return cellCustomColors.toArray(new Color[cellCustomColors.size()]);
    }

    public void saveColorProperties(String layoutName, SettingsData layout) {
        layout.putBoolean(layoutName + HAZY_COLOR_ROW_LID, getColorRow());
        // Each color is stored as the signed decimal form of getRGB, with alpha in the top byte.
        // On load, Color.decode keeps only the low 24 bits, so the red, green and blue values
        // round-trip.
        layout.put(layoutName + HAZY_FG_ROW_COLOR_LID, Integer.toString(getTextColor().getRGB()));
        layout.put(layoutName + HAZY_BG_ROW_COLOR_LID, Integer.toString(getBackgroundColor().getRGB()));
        layout.put(layoutName + HAZY_SYM_SIDE_FG_ROW_COLOR_LID, Integer.toString(getSymSideTextColor().getRGB()));


        // The keys are numbered from 0 without gaps, which the loader depends on to know where the
        // list ends.
        for (int x = 0; x < cellCustomColors.size(); x++) {
            Color color = cellCustomColors.get(x);
            layout.put(layoutName + HAZY_CELL_COLOR_LID + x, Integer.toString(color.getRGB()));
        }
    }

    /**
     * Returns true when two colors differ enough in perceived brightness. Brightness is
     * sqrt(0.241R² + 0.691G² + 0.068B²), truncated to an int. White gives 255 and black gives 0.
     * Gray 100 against gray 140 gives a difference of 40, so the result is false.
     */
    public static boolean compareBrightness(Color a, Color b) {
        int aBrightness = 0;
        int bBrightness = 0;

        // convert to gray
        aBrightness = (int) Math.sqrt(a.getRed() * a.getRed() * .241 +
                a.getGreen() * a.getGreen() * .691 +
                a.getBlue() * a.getBlue() * .068);

        bBrightness = (int) Math.sqrt(b.getRed() * b.getRed() * .241 +
                b.getGreen() * b.getGreen() * .691 +
                b.getBlue() * b.getBlue() * .068);


        int totalContrast = Math.abs(aBrightness - bBrightness);

        // The threshold is 50: a brightness difference of 49 or less counts as too little
        // contrast.
        if (totalContrast < 50) {
            return false;
        }

        return true;
    }


    public static HazyColorProperties loadColorProperties(String layoutName, SettingsData layout) {

        // If no value is saved, whole-row coloring defaults to on.
        boolean colorRow = layout.getBoolean(layoutName + HAZY_COLOR_ROW_LID, true);
        Color fgRowColor = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
        // Uses the theme text foreground as the background when it contrasts with the executed-buy
        // row text color, and the theme text background otherwise.
        Color bgRowColor = compareBrightness(fgRowColor, LAFSettings.getTextFgColor()) ? LAFSettings.getTextFgColor() : LAFSettings.getTextBgColor();
        Color symSideFGRowColor = fgRowColor;

        String fgRowColorString = layout.get(layoutName + HAZY_FG_ROW_COLOR_LID);
        if (fgRowColorString != null) {
            // A value that is present but cannot be parsed makes Color.decode throw
            // NumberFormatException, which is not caught here.
            fgRowColor = Color.decode(fgRowColorString);
        }

        String bgRowColorString = layout.get(layoutName + HAZY_BG_ROW_COLOR_LID);
        if (bgRowColorString != null) {
            bgRowColor = Color.decode(bgRowColorString);
        }

        String ssFGRowColorString = layout.get(layoutName + HAZY_SYM_SIDE_FG_ROW_COLOR_LID);
        if (ssFGRowColorString != null) {
            symSideFGRowColor = Color.decode(ssFGRowColorString);
        }


        String colorString = null;
        ArrayList<Color> colorList = new ArrayList<Color>();
        int x = 0;
        // Reads consecutive indexed keys and stops at the first index with no value. Any saved
        // colors after a gap are ignored.
        while ((colorString = layout.get(layoutName + HAZY_CELL_COLOR_LID + x)) != null) {
            Color newColor = Color.decode(colorString);
            colorList.add(newColor);
            x++;
        }

        // The constructor fills all eight cell slots with defaults before any saved colors are
        // applied.
        HazyColorProperties colorProperties = new HazyColorProperties(colorRow,
                fgRowColor,
                bgRowColor, symSideFGRowColor);

        // If no cell keys were found, the defaults stay. Otherwise setCellColors replaces the
        // slots and pads any missing ones.
        if (colorList.size() > 0) {
            Color[] colors = new Color[colorList.size()];
            colors = colorList.toArray(colors);
            colorProperties.setCellColors(colors);
        }

        return colorProperties;
    }
}
