/*
 * Describes one conditional coloring rule: a field, a comparison operator with one or two operand
 * values, foreground and background colors, a title, and flags for cell, order, target and custom.
 * All its fields are final, and instances are made only through Builder, whose build throws
 * NullPointerException unless field and operator are set. A rule is stored in two ways: as
 * numbered keys in a template layout through saveLayout and loadLayout, or as one tilde-joined
 * string through getParseableString and fromString. In each pair the reader must use the keys or
 * token order its partner writes. evaluate applies the rule's operator and operands to a given
 * value.
 */
package com.rentazo.fa.view.tm.preferences;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.CompareOperator;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.util.Iterator;
import java.util.Objects;

public class ConditionalColor {

    /**
     * Shared by getParseableString and fromString, so writing and reading use the same "~"
     * separator.
     */
    static Splitter SPLIT = Splitter.on("~");
    static Joiner JOIN = Joiner.on("~");

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String INVALID_CONFIGURATION_STRING = STRINGS.getString("tm.conditionalcolors.invalidConfiguration");

    /**
     * These fragments build layout keys of the form
     * <layoutName>.LID_<Cell|Row>ConditionalColors_<property><number>, and loadLayout and
     * saveLayout must combine them the same way.
     */
    private static final String LID = "LID_";
    private static final String ROW = "Row";
    private static final String CELL = "Cell";
    private static final String CONDITIONAL_COLORS = "ConditionalColors_";

    private static final String ORDER = "Order";
    private static final String TARGET = "Target";
    private static final String BGCOLOR = "BGColor";
    private static final String FGCOLOR = "FGColor";
    private static final String FID = "FID";
    private static final String CUSTOM = "CUSTOM";
    private static final String TITLE = "TITLE";
    private static final String CONDITION = "Condition";
    private static final String VALUE1 = "Value1";
    private static final String VALUE2 = "Value2";

    private final TMField field;
    private final boolean isCell;
    private final boolean isOrder;
    private final boolean isTarget;
    private final boolean isCustom;
    private final ColorValues colorValues;
    private final String title;

    private final CompareOperator compareOperator;
    private final CalculatorValue firstOperand;
    private final CalculatorValue secondOperand;

    /**
     * Throws NullPointerException if field or operator is null. A null title becomes empty, and
     * both builder values are turned into CalculatorValue objects for this rule's field through
     * CalculatorValues.valueOf.
     */
    private ConditionalColor(final Builder builder) {
        field = Objects.requireNonNull(builder.field);

        isCell = builder.isCell;
        isOrder = builder.isOrder;
        isTarget = builder.isTarget;
        isCustom = builder.isCustom;
        colorValues = new ColorValues(builder.fgColor, builder.bgColor);
        title = Strings.nullToEmpty(builder.title);

        compareOperator = Objects.requireNonNull(builder.compareOperator);
        firstOperand = CalculatorValues.valueOf(field, builder.firstValue);
        secondOperand = CalculatorValues.valueOf(field, builder.secondValue);
    }

    public TMField getField() {
        return field;
    }

    public boolean isCell() {
        return isCell;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public boolean isTarget() {
        return isTarget;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public Color getBgColor() {
        return colorValues.getBGColor();
    }

    public Color getFgColor() {
        return colorValues.getFGColor();
    }

    public ColorValues getColorValues() {
        return colorValues;
    }

    public String getTitle() {
        return title;
    }

    public CompareOperator getConditionOperators() {
        return compareOperator;
    }

    public CalculatorValue getFirstOperand() {
        return firstOperand;
    }

    public CalculatorValue getSecondOperand() {
        return secondOperand;
    }

    /**
     * Writes eleven tokens in the order fromString reads them: three flags, background and
     * foreground ARGB ints, field ID, operator, custom flag, title and both raw values. Guava's
     * Joiner throws NullPointerException on a null part, so both raw values must be non-null here.
     */
    public String getParseableString() {
        return JOIN.join(isCell, isOrder, isTarget, getBgColor().getRGB(), getFgColor().getRGB(), field.getID(),
                compareOperator, isCustom, title, firstOperand.getRawValue(), secondOperand.getRawValue());
    }

    /**
     * A range rule passes the value and both operands to rangeCompare. Every other operator tests
     * the value against the first operand only, and the second operand is ignored.
     */
    public boolean evaluate(final CalculatorValue calculatorValue) {
        switch (compareOperator) {
            case RANGE_OP:
                return CompareOperator.rangeCompare(calculatorValue, firstOperand, secondOperand);
            default:
                return compareOperator.test(calculatorValue, firstOperand);
        }
    }

    @Override
    public String toString() {
        String built = "";
        // With both flags set, the suffix reads "Target Entries & Order Entries"; with only
        // isOrder set, it reads "Order Entries"; with neither, the parentheses are empty.
        String targetEntries = isTarget ? "Target Entries" : "";
        String orderEntries = isOrder
                ? (targetEntries.trim().length() != 0 ? " & Order Entries" : "Order Entries")
                : "";

        try {
            // A rule whose first operand has no raw value is shown as the invalid-configuration
            // text instead of a description.
            if (compareOperator != null && field != null && firstOperand.getRawValue() != null) {
                boolean isPercent = field.isPercentFormat();
                String value1Str = firstOperand.getRawValue().toString();
                String value2Str = secondOperand.getRawValue() != null ? secondOperand.getRawValue().toString() : null;
                // percent values are held as fractions; show them multiplied by 100

                if (isPercent) {
                    // Any % sign is stripped before parsing; for example, a raw value of 0.25 is
                    // parsed as 0.25, multiplied to 25.0 and shown as "25.0".
                    String removedPct = value1Str.replace("%", "");
                    double dVal1 = Double.parseDouble(removedPct);
                    dVal1 *= 100d;
                    value1Str = Double.toString(dVal1);
                }

                // A range rule needs both values, and without a second one it is shown as the
                // invalid-configuration text.
                if (CompareOperator.RANGE_OP.equals(compareOperator)) {
                    if (value2Str != null) {
                        if (isPercent) {
                            String removedPct = value2Str.replace("%", "");
                            double dVal2 = Double.parseDouble(removedPct);
                            dVal2 *= 100d;
                            value2Str = Double.toString(dVal2);
                        }
                        built = new StringBuilder().append(" ").append(field.getTitle()).append(" ")
                                .append(compareOperator.toString()).append(" ").append(value1Str).append(" & ")
                                .append(value2Str).append(" (").append(targetEntries).append(orderEntries)
                                .append(")").toString();
                    } else {
                        built = INVALID_CONFIGURATION_STRING;
                    }
                } else {
                    // A non-range rule with only isTarget set reads " <field title> <operator>
                    // 25.0 (Target Entries)", including the leading space.
                    built = new StringBuilder().append(" ").append(field.getTitle()).append(" ")
                            .append(compareOperator.toString()).append(" ").append(value1Str).append(" (")
                            .append(targetEntries).append(orderEntries).append(")").toString();
                }
            } else {
                built = INVALID_CONFIGURATION_STRING;
            }

        } catch (final NumberFormatException nfe) {
            // Any value that will not parse ends here, and the method returns "".
            StringOut.printException(nfe);
        }
        return built;
    }

    /**
     * Reads rule number from the layout under the keys saveLayout writes; for layout "Main", a
     * cell rule and number 2, the background key is "Main.LID_CellConditionalColors_BGColor2".
     * Missing flags read as false, and missing colors keep the builder's white background and
     * black foreground. A stored color that is not an integer makes Integer.parseInt throw.
     */
    public static ConditionalColor loadLayout(final BasketType basketType, final String layoutName,
            final TemplateLayout layoutData, final int number, final boolean cellColor) {

        String BEGIN = layoutName + "." + LID;
        BEGIN += cellColor ? CELL + CONDITIONAL_COLORS : ROW + CONDITIONAL_COLORS;

        final Builder builder = builder();
        builder.isCell(layoutData.getBoolean(basketType, BEGIN + CELL + number, false));
        builder.isOrder(layoutData.getBoolean(basketType, BEGIN + ORDER + number, false));
        builder.isTarget(layoutData.getBoolean(basketType, BEGIN + TARGET + number, false));

        String str = layoutData.getString(basketType, BEGIN + BGCOLOR + number, null);

        if (str != null) {
            // The stored int is ARGB; new Color(int) keeps only the RGB bits and sets alpha to
            // 255.
            builder.bgColor(new Color(Integer.parseInt(str)));
        }

        str = layoutData.getString(basketType, BEGIN + FGCOLOR + number, null);

        if (str != null) {
            builder.fgColor(new Color(Integer.parseInt(str)));
        }

        int id = layoutData.getInt(basketType, BEGIN + FID + number, 0);
        TMField fid = TMFields.getFieldByIntegerKey(id);

        boolean isCustom = layoutData.getBoolean(basketType, BEGIN + CUSTOM + number, false);
        String title = layoutData.getString(basketType, BEGIN + TITLE + number, "");

        // For a custom field, the stored title rather than the numeric id selects the field.
        if (isCustom) {
            fid = TMFields.getFieldByTitle(title);
        }

        builder.isCustom(isCustom);
        builder.title(title);

        // When no field matches, only a warning is logged, and the rule is built on the builder's
        // default field.
        if (fid != null) {
            builder.field(fid);
        } else {
            StringOut.format("Warn: <ConditionalColor#loadLayout> Unknown TMField id=%d, title=%s, isCustom=%b%n", id,
                    title, isCustom);
        }

        str = layoutData.getString(basketType, BEGIN + CONDITION + number, null);
        builder.compareOperator(CompareOperator.fromString(str));

        // An empty stored value leaves the operand unset; saveLayout writes "" for a null raw
        // value, so an absent operand stays absent after saving and reloading.
        final String firstValue = layoutData.getString(basketType, BEGIN + VALUE1 + number, "");

        if (!Strings.isNullOrEmpty(firstValue)) {
            builder.firstValue(CalculatorValues.parseValue(fid, firstValue));
        }

        final String secondValue = layoutData.getString(basketType, BEGIN + VALUE2 + number, "");

        if (!Strings.isNullOrEmpty(secondValue)) {
            builder.secondValue(CalculatorValues.parseValue(fid, secondValue));
        }
        return builder.build();
    }

    /**
     * Writes this rule under the numbered keys loadLayout reads. The title written is the field's
     * own title rather than the title property, and the custom flag is derived from the field id
     * instead of the isCustom property.
     */
    public void saveLayout(final String layoutName, final TemplateBuilder templateLayout, final int number,
            final boolean cellColor) {
        String BEGIN = layoutName + "." + LID; // ID of the Layout
        BEGIN += cellColor ? CELL + CONDITIONAL_COLORS : ROW + CONDITIONAL_COLORS;

        final boolean isCustom = TMFields.isCustomId(field.getId());

        templateLayout.putBoolean(BEGIN + CELL + number, isCell);
        templateLayout.putBoolean(BEGIN + ORDER + number, isOrder);
        templateLayout.putBoolean(BEGIN + TARGET + number, isTarget);
        // Colors are stored as decimal ARGB ints; opaque white is stored as "-1" because getRGB
        // returns 0xFFFFFFFF.
        templateLayout.putString(BEGIN + BGCOLOR + number, Integer.toString(getBgColor().getRGB()));
        templateLayout.putString(BEGIN + FGCOLOR + number, Integer.toString(getFgColor().getRGB()));
        templateLayout.putInt(BEGIN + FID + number, field.getID());
        templateLayout.putString(BEGIN + TITLE + number, field.getTitle());
        templateLayout.putBoolean(BEGIN + CUSTOM + number, isCustom);
        // The operator is stored by its description, and loadLayout passes that text to
        // CompareOperator.fromString.
        templateLayout.putString(BEGIN + CONDITION + number, compareOperator.getDescription());
        templateLayout.putString(BEGIN + VALUE1 + number,
                firstOperand.getRawValue() != null ? firstOperand.getRawValue().toString() : "");
        templateLayout.putString(BEGIN + VALUE2 + number,
                secondOperand.getRawValue() != null ? secondOperand.getRawValue().toString() : "");
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a builder preset with every property of color, so a caller can change a few and
     * build a new rule. The operand objects are passed on as they are.
     */
    public static Builder copyBuilder(final ConditionalColor color) {
        return builder().field(color.field).isCell(color.isCell).isOrder(color.isOrder).isTarget(color.isTarget)
                .isCustom(color.isCustom).bgColor(color.getBgColor()).fgColor(color.getFgColor())
                .title(color.title).compareOperator(color.compareOperator).firstValue(color.firstOperand)
                .secondValue(color.secondOperand);
    }

    /**
     * Reads tokens in the order getParseableString writes them and returns the builder rather than
     * a rule, so the caller must call build. With fewer than eleven tokens, iterator.next throws
     * NoSuchElementException, and a non-numeric color or field id makes Integer.parseInt throw.
     */
    public static Builder fromString(final String string) {
        final Iterator<String> iterator = SPLIT.split(string).iterator();
        final Builder builder = builder();

        String stringValue = iterator.next();
        // Boolean.valueOf gives true only for "true" in any letter case; every other token reads
        // as false.
        builder.isCell(Boolean.valueOf(stringValue));

        stringValue = iterator.next();
        builder.isOrder(Boolean.valueOf(stringValue));

        stringValue = iterator.next();
        builder.isTarget(Boolean.valueOf(stringValue));

        stringValue = iterator.next();
        int rgb = Integer.parseInt(stringValue);
        builder.bgColor(new Color(rgb));

        stringValue = iterator.next();
        rgb = Integer.parseInt(stringValue);
        builder.fgColor(new Color(rgb));

        stringValue = iterator.next();
        TMField field = TMFields.getFieldByIntegerKey(Integer.parseInt(stringValue));
        // The field setter rejects null, so an id with no matching field throws
        // NullPointerException here.
        builder.field(field);

        stringValue = iterator.next();
        builder.compareOperator(CompareOperator.fromString(stringValue));

        stringValue = iterator.next();
        final boolean isCustom = Boolean.parseBoolean(stringValue);
        builder.isCustom(isCustom);

        final String title = iterator.next();
        builder.title(title);

        // A custom field is looked up again by title, and that result replaces the field found by
        // id.
        if (isCustom) {
            field = TMFields.getFieldByTitle(title);
            builder.field(field);
        }

        final String firstCondition = iterator.next();
        if (!Strings.isNullOrEmpty(firstCondition)) {
            // A value that fails to parse is logged and its operand stays null, so the rest of the
            // string still loads.
            try {
                builder.firstValue(CalculatorValues.parseValue(field, firstCondition));
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }

        final String secondCondition = iterator.next();
        if (!Strings.isNullOrEmpty(secondCondition)) {
            try {
                builder.secondValue(CalculatorValues.parseValue(field, secondCondition));
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }

        return builder;
    }

    /**
     * Defaults: the field found for key 0x18, all flags false, white background, black foreground,
     * the equality operator and no operands.
     */
    static class Builder {
        private TMField field = TMFields.getFieldByIntegerKey(0x18);
        private boolean isCell = false;
        private boolean isOrder = false;
        private boolean isTarget = false;
        private boolean isCustom = false;
        private Color bgColor = Color.WHITE;
        private Color fgColor = Color.BLACK;
        private String title;

        private CompareOperator compareOperator = CompareOperator.EQ_OP;
        private CalculatorValue firstValue = null;
        private CalculatorValue secondValue = null;

        public Builder field(final TMField field) {
            // Rejects null immediately; compareOperator accepts null, but the constructor then
            // throws when build is called.
            this.field = Objects.requireNonNull(field);
            return this;
        }

        public Builder isCell(final boolean isCell) {
            this.isCell = isCell;
            return this;
        }

        public Builder isOrder(final boolean isOrder) {
            this.isOrder = isOrder;
            return this;
        }

        public Builder isTarget(final boolean isTarget) {
            this.isTarget = isTarget;
            return this;
        }

        public Builder isCustom(final boolean isCustom) {
            this.isCustom = isCustom;
            return this;
        }

        public Builder bgColor(final Color bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder fgColor(final Color fgColor) {
            this.fgColor = fgColor;
            return this;
        }

        public Builder title(final String title) {
            this.title = Strings.nullToEmpty(title);
            return this;
        }

        public Builder compareOperator(final CompareOperator compareOperator) {
            this.compareOperator = compareOperator;
            return this;
        }

        public Builder firstValue(final CalculatorValue firstValue) {
            this.firstValue = firstValue;
            return this;
        }

        public Builder secondValue(final CalculatorValue secondValue) {
            this.secondValue = secondValue;
            return this;
        }

        public ConditionalColor build() {
            return new ConditionalColor(this);
        }
    }

    /**
     * Immutable pair of foreground and background colors; the constructor takes the foreground
     * color first.
     */
    public static class ColorValues {
        private final Color fgColor;
        private final Color bgColor;

        private ColorValues(final Color fgColor, final Color bgColor) {
            this.fgColor = fgColor;
            this.bgColor = bgColor;
        }

        public Color getFGColor() {
            return fgColor;
        }

        public Color getBGColor() {
            return bgColor;
        }
    }
}
