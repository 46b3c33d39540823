package com.rentazo.fa.data.tm.field;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyContextCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.format.PercentNumberFormatLoader;
import com.rentazo.fa.data.tm.field.format.RoundPercentFormatLoader;
import com.rentazo.util.UserContext;

import java.text.Format;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A column of the trade manager: what it is called, how its values are computed by its
 * {@link #getCalculator() calculator}, and how they are shown and summed up.
 */
public class TMField extends AbstractField {

    private static final long serialVersionUID = 1L;

    /** Fields of the analytics service. */
    public static final Predicate<TMField> IS_ANALYTIC =
            f -> f instanceof AnalyticsTMField || TMFields.isAnalyticsId(f.getId());

    /** The sector fields: the sector, industry group, industry category, NAICS and SIC codes. */
    public static final Predicate<TMField> IS_SECTOR =
            f -> Arrays.stream(FieldID.SECTOR_IDS).anyMatch(id -> id == f.getID());

    /** The other fields of the sector range, one for each industry. */
    public static final Predicate<TMField> IS_INDUSTRY =
            f -> TMFields.isSectorId(f.getId()) && !IS_SECTOR.test(f);

    /** Fields the customer defined on the server. */
    public static final Predicate<TMField> IS_CUSTOMER =
            f -> TMFields.isCustomerId(f.getId())
                    || (f.getStringID() != null && f.getStringID().startsWith(TMFieldBundle.CB_UNIQUE_ID + "CUSTOMER_"));

    /** The trade manager's own fields: none of the kinds above and no custom field. */
    public static final Predicate<TMField> IS_STANDARD =
            f -> !(f instanceof CustomTMField)
                    && !IS_ANALYTIC.test(f)
                    && !TMFields.isSectorId(f.getId())
                    && !IS_CUSTOMER.test(f);

    protected TMField(AbstractField.Builder<?> builder) {
        super(builder);
    }

    public static TMFieldBuilder builder(Integer id) {
        return new TMFieldBuilder(id);
    }

    /**
     * @return a plain field with the id and title, and no calculator
     */
    public static TMField createField(int id, String title) {
        return builder(id).title(title).stringId(String.valueOf(id)).build();
    }

    public Integer getId() {
        return getID();
    }

    /**
     * @return the key under which layouts save the field's settings
     */
    public String getLayoutID() {
        return getStringID();
    }

    public TMFieldType getTMFieldType() {
        return TMFieldType.allFrom(this).stream()
                .filter(t -> t != TMFieldType.RANGE && t != TMFieldType.EDITABLE)
                .findFirst()
                .orElse(TMFieldType.STANDARD);
    }

    /**
     * @return true if the field's values are amounts that are converted to the system currency
     */
    public boolean isCurrency() {
        return getCalculator() instanceof CurrencyContextCalculator && !isMutableCurrencyTitleOnly();
    }

    /**
     * @return true if the field's values are shown as percents
     */
    public boolean isPercentFormat() {
        return getPrimaryFormatLoader() instanceof PercentNumberFormatLoader
                || getPrimaryFormatLoader() instanceof RoundPercentFormatLoader;
    }

    /**
     * @return a new format for the field's values, or null when they are shown as plain text
     */
    public Format getFormat() {
        return getPrimaryFormatLoader() == null ? null : getPrimaryFormatLoader().getFormat();
    }

    /**
     * @return a new format for the field's values in the user's locale and time zone, or null
     * when they are shown as plain text
     */
    public Format getFormat(UserContext userContext) {
        return getPrimaryFormatLoader() == null ? null : getPrimaryFormatLoader().getFormat(userContext);
    }

    /**
     * @return the field's title, with the system currency in the place a currency title leaves for
     * it
     */
    public String getCurrencyFormattedTitle() {
        String title = TMFields.getAliasTitle(this);
        if (isMutableCurrency()) {
            return FormatColumnFieldProvider.getMutableCurrencyTitle(OESettingsData.getDefaults(), title);
        }
        return title;
    }

    /**
     * @return the field's value for the row of the order or target, in the system currency
     */
    public CalculatorValue calculateComponentValue(CalculatorProvider calculatorProvider) {
        return Calculators.calculateComponentValue(this, calculatorProvider);
    }

    /**
     * @return the field's value for the row of the composite, in the system currency
     */
    public CalculatorValue calculateCompositeValue(Composite compositeProvider) {
        return Calculators.calculateCompositeValue(this, compositeProvider);
    }

    /**
     * @return the field's value for the row of the composite, or the default when it has none
     */
    public CalculatorValue calculateCompositeValue(Composite compositeProvider, Supplier<CalculatorValue> defaultValue) {
        CalculatorValue value = calculateCompositeValue(compositeProvider);
        return CalculatorValues.isNullOrEmpty(value) ? defaultValue.get() : value;
    }

    public String toDebugString() {
        return MoreObjects.toStringHelper(this)
                .add("id", getID())
                .add("stringId", getStringID())
                .add("title", getTitle())
                .add("calculator", getCalculator() == null ? null : getCalculator().getClass().getSimpleName())
                .toString();
    }

    public static class TMFieldBuilder extends AbstractField.Builder<TMFieldBuilder> {

        public TMFieldBuilder(Integer id) {
            super(id);
        }

        @Override
        protected TMFieldBuilder self() {
            return this;
        }

        @Override
        public TMField build() {
            return new TMField(this);
        }
    }
}
