/*
 * Mutable per-field display hints for alignment, font style, colours, decimal places, percent and
 * currency flags, number grouping and a date-time pattern. Only the alignment hint is persisted.
 * saveLayout and loadLayout write and read its id in a SettingsData under the key name plus
 * "align". The static loadTemplate reads it from a TemplateLayout, also keyed by basket type, and
 * the static saveTemplate writes it to a TemplateBuilder, acting on the instance passed in rather
 * than on this.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

public class FieldFormattingHints {
    private static final boolean debug = false;
    /**
     * Appended to the field name to form the stored key, so the field "price" is saved under
     * "pricealign".
     */
    private static final String ALIGN_ID = "align";
    private AlignmentHint aligmentHint = AlignmentHint.LEFT;
    /**
     * These are the AWT style constants, with Font.PLAIN being 0, BOLD 1 and ITALIC 2. The array
     * is public and mutable, so its order is not protected.
     */
    public static int[] fontStyles = {Font.BOLD, Font.ITALIC, Font.PLAIN};
    private int fontStyle = Font.PLAIN;
    /**
     * The SystemColor defaults follow the desktop's window and text colours instead of fixed RGB
     * values.
     */
    private Color backgroundColor = SystemColor.window;
    private Color foregroundColor = SystemColor.text;
    private boolean colorHintOverrides = false;
    private int decimalPlaces = 2;
    private boolean showAsPercent = false;
    private boolean showCurrencySymbol = true;
    private GROUPING numericGrouping = GROUPING.GROUP_NEGATIVE_AS_MINUS;
    /**
     * The default combines the two patterns as "hh:mm:ss a MM/dd/yy". TIME_FORMAT has no getter,
     * and its private format field is readable here only because the enum is nested in this class.
     */
    private String dateTimeFormat = TIME_FORMAT.TIME_12_HOUR.format + " " + DATE_FORMAT.DATE_MMddyy.getFormatString();

    public int getFontStyle() {
        return this.fontStyle;
    }

    /**
     * This sets the same value that getFontStyle returns. Any int is accepted, and the Font
     * constants in fontStyles are the expected values.
     */
    public void setFontStylize(final int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(final Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getForegroundColor() {
        return this.foregroundColor;
    }

    public void setForegroundColor(final Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public boolean isColorHintOverrides() {
        return this.colorHintOverrides;
    }

    public void setColorHintOverrides(final boolean colorHintOverrides) {
        this.colorHintOverrides = colorHintOverrides;
    }

    public int getDecimalPlaces() {
        return this.decimalPlaces;
    }

    public void setDecimalPlaces(final int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public boolean isShowAsPercent() {
        return this.showAsPercent;
    }

    public void setShowAsPercent(final boolean showAsPercent) {
        this.showAsPercent = showAsPercent;
    }

    public boolean isShowCurrencySymbol() {
        return this.showCurrencySymbol;
    }

    public void setShowCurrencySymbol(final boolean showCurrencySymbol) {
        this.showCurrencySymbol = showCurrencySymbol;
    }

    public AlignmentHint getAligmentHint() {
        return this.aligmentHint;
    }

    public void setAligmentHint(final AlignmentHint aligmentHint) {
        this.aligmentHint = aligmentHint;
    }

    public GROUPING getNumericGrouping() {
        return this.numericGrouping;
    }

    public void setNumericGrouping(final GROUPING numericGrouping) {
        this.numericGrouping = numericGrouping;
    }

    public String getDateTimeFormat() {
        return this.dateTimeFormat;
    }

    public void setDateTimeFormat(final String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    /**
     * Each pattern follows the java.text.DecimalFormat style, with a positive and a negative part
     * split by ';'. Under GROUP_NEGATIVE_AS_PAREN, -1234 would read "(1,234)", and under
     * NO_GROUP_NEGATIVE_AS_MINUS it would read "-1234".
     */
    public static enum GROUPING {
        NO_GROUP_NEGATIVE_AS_PAREN("######;(######)"), GROUP_NEGATIVE_AS_PAREN("###,###;(###,###)"), NO_GROUP_NEGATIVE_AS_MINUS(
                "######;-######"), GROUP_NEGATIVE_AS_MINUS("###,###;-###,###");

        private String format;

        GROUPING(final String format) {
            this.format = format;
        }

        public String getFormatString() {
            return this.format;
        }
    }

    /**
     * These are SimpleDateFormat time patterns: HH is the 24-hour clock, while hh pairs with the
     * "a" AM/PM marker.
     */
    public static enum TIME_FORMAT {
        TIME_24_HOUR("HH:mm:ss"), TIME_12_HOUR("hh:mm:ss a");
        private String format;

        TIME_FORMAT(final String format) {
            this.format = format;
        }
    }

    public static enum DATE_FORMAT {
        /**
         * DATE_Mdyy leaves a single-digit month or day unpadded, while DATE_MMddyy pads both to
         * two digits.
         */
        DATE_Mdyy("M/d/yy"), DATE_MMddyy("MM/dd/yy");
        private String format;

        DATE_FORMAT(final String format) {
            this.format = format;
        }

        public String getFormatString() {
            return this.format;
        }
    }

    // Only the alignment hint is saved and loaded.
    @SuppressWarnings("UnusedDeclaration")
    public void saveLayout(final String name, final SettingsData layout) {
        this.getAligmentHint();
        // Only the alignment id is stored. A null alignment hint would throw here.
        layout.putInt(name + FieldFormattingHints.ALIGN_ID,
                this.getAligmentHint().getID());
    }

    @SuppressWarnings("UnusedDeclaration")
    public void loadLayout(final String name, final SettingsData layout, final AlignmentHint defaultAlignment) {
        // A missing key falls back to the given default's id. The stored int is turned back into a
        // hint through AlignmentHint.getAlignmentFromID.
        final int alignmentInt = layout.getInt(name + FieldFormattingHints.ALIGN_ID, defaultAlignment.getID());
        this.setAligmentHint(AlignmentHint.getAlignmentFromID(alignmentInt));
    }

    public void loadLayout(final String name, final SettingsData layout) {
        // Same as the overload above, with LEFT as the default.
        final int alignmentInt = layout.getInt(name + FieldFormattingHints.ALIGN_ID, AlignmentHint.LEFT.getID());
        this.setAligmentHint(AlignmentHint.getAlignmentFromID(alignmentInt));
    }

    @Override
    public String toString() {
        // Gives only Object's class-name-and-hash form, not any of the hint values.
        return super.toString();
    }

    public static void loadTemplate(final BasketType basketType, final String name,
                                    final TemplateLayout templateLayout, final FieldFormattingHints ffh) {
        // The read is scoped by basket type and falls back to LEFT, and the result is set on ffh.
        final int alignmentInt = templateLayout.getInt(basketType, name + FieldFormattingHints.ALIGN_ID,
                AlignmentHint.LEFT.getID());
        ffh.setAligmentHint(AlignmentHint.getAlignmentFromID(alignmentInt));
    }

    public static void loadTemplate(final BasketType basketType, final String name,
                                    final TemplateLayout templateLayout, final AlignmentHint defaultAlignment,
                                    final FieldFormattingHints ffh) {
        // Same as the overload above, but falls back to the caller's default alignment instead of
        // LEFT.
        final int alignmentInt = templateLayout.getInt(basketType, name + FieldFormattingHints.ALIGN_ID,
                defaultAlignment.getID());
        ffh.setAligmentHint(AlignmentHint.getAlignmentFromID(alignmentInt));
    }

    public static void saveTemplate(final String name, final TemplateBuilder templateLayout,
                                    final FieldFormattingHints ffh) {
        ffh.getAligmentHint();
        // Unlike the loads, this write takes no basket type. It uses the same name plus "align"
        // key so that loadTemplate can read it back.
        templateLayout.putInt(name + FieldFormattingHints.ALIGN_ID,
            ffh.getAligmentHint().getID());
    }

}
