package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.ReductionMethod;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.field.format.FormatLoader;

import java.util.Optional;

/**
 * A field described by the trade manager field properties: besides the id, key and title of a
 * {@link FieldID}, its calculator, formats, refresh hints and the flags that tell how its column
 * is shown and summed up. The values are set once, through a {@link Builder}.
 */
public abstract class AbstractField extends FieldID {

    private static final long serialVersionUID = 1L;

    private final transient Calculator calculator;
    private final transient FormatLoader primaryFormatLoader;
    private final transient FormatLoader secondaryFormatLoader;
    private final ReductionMethod calculationHint;
    private final UpdateHint detailsUpdateHint;
    private final UpdateHint summaryUpdateHint;
    private final Number defaultRange;
    private final boolean isSummaryRollup;
    private final boolean isNoMarketDataField;
    private final boolean isMutableCurrency;
    private final boolean isMutableCurrencyTitleOnly;
    private final boolean isEmptyPairsHeader;
    private final boolean isPairsDifference;
    private final boolean isEmptyFXSwapHeader;
    private final ImmutableList<Integer> dependentAnalyticFields;
    private final AbstractCalculatorProvider.SymbolDomain symbolDomain;

    protected AbstractField(Builder<?> builder) {
        super(builder.stringId, builder.id, builder.title, (Class<?>) null);
        // FieldIDList files a trade manager field under the type it reports
        setType(FieldIDList.TM_FIELD_TYPE);
        setToolTipText(builder.tooltip != null ? builder.tooltip : builder.title);
        setAlignmentHint(builder.alignmentHint);
        this.calculator = builder.calculator;
        this.primaryFormatLoader = builder.primaryFormatLoader;
        this.secondaryFormatLoader = builder.secondaryFormatLoader;
        this.calculationHint = builder.calculationHint;
        this.detailsUpdateHint = builder.detailsUpdateHint;
        this.summaryUpdateHint = builder.summaryUpdateHint;
        this.defaultRange = builder.defaultRange;
        this.isSummaryRollup = builder.isSummaryRollup;
        this.isNoMarketDataField = builder.isNoMarketDataField;
        this.isMutableCurrency = builder.isMutableCurrency;
        this.isMutableCurrencyTitleOnly = builder.isMutableCurrencyTitleOnly;
        this.isEmptyPairsHeader = builder.isEmptyPairsHeader;
        this.isPairsDifference = builder.isPairsDifference;
        this.isEmptyFXSwapHeader = builder.isEmptyFXSwapHeader;
        this.dependentAnalyticFields = builder.dependentAnalyticFields.build();
        this.symbolDomain = builder.symbolDomain;
    }

    public Calculator getCalculator() {
        return calculator;
    }

    public FormatLoader getPrimaryFormatLoader() {
        return primaryFormatLoader;
    }

    public FormatLoader getSecondaryFormatLoader() {
        return secondaryFormatLoader;
    }

    public ReductionMethod getCalculationHint() {
        return calculationHint;
    }

    /**
     * @return the refresh hint of the field's column in views of that domain
     */
    public UpdateHint getUpdateHint(ComputeDomain computeDomain) {
        return computeDomain == ComputeDomain.SUMMARY ? summaryUpdateHint : detailsUpdateHint;
    }

    public UpdateHint getDetailsUpdateHint() {
        return detailsUpdateHint;
    }

    public UpdateHint getSummaryUpdateHint() {
        return summaryUpdateHint;
    }

    /**
     * @return the interval the field's values are grouped by when it is a rollup, if it has one
     */
    public Optional<Number> getDefaultRange() {
        return Optional.ofNullable(defaultRange);
    }

    /**
     * @return true if the field can be a rollup of the summary views
     */
    public boolean isSummaryRollup() {
        return isSummaryRollup;
    }

    /**
     * @return true if the field can be shown without market data
     */
    public boolean isNoMarketDataField() {
        return isNoMarketDataField;
    }

    /**
     * @return true if the field's title names the system currency
     */
    public boolean isMutableCurrency() {
        return isMutableCurrency;
    }

    /**
     * @return true if only the title names the system currency, while the values are not
     * converted to it
     */
    public boolean isMutableCurrencyTitleOnly() {
        return isMutableCurrencyTitleOnly;
    }

    /**
     * @return true if the field shows nothing on the head row of a pair
     */
    public boolean isEmptyPairsHeader() {
        return isEmptyPairsHeader;
    }

    /**
     * @return true if the head row of a pair shows the difference of the legs
     */
    public boolean isPairsDifference() {
        return isPairsDifference;
    }

    /**
     * @return true if the field shows nothing on the head row of an FX swap
     */
    public boolean isEmptyFXSwapHeader() {
        return isEmptyFXSwapHeader;
    }

    /**
     * @return the ids of the analytics fields the field's value is computed from
     */
    public Iterable<Integer> getDependentAnalyticFields() {
        return dependentAnalyticFields;
    }

    public AbstractCalculatorProvider.SymbolDomain getSymbolDomain() {
        return symbolDomain;
    }

    /**
     * Collects the values of a field. Every value has a default, so a builder given only an id
     * builds a plain field that shows nothing.
     *
     * @param <B> the builder's own class, returned by each setter
     */
    public abstract static class Builder<B extends Builder<B>> {
        final int id;
        String stringId;
        String title = "";
        String tooltip;
        Calculator calculator = TMFieldProperties.NO_CALCULATOR;
        FormatLoader primaryFormatLoader;
        FormatLoader secondaryFormatLoader;
        AlignmentHint alignmentHint = AlignmentHint.CENTER;
        ReductionMethod calculationHint = ReductionMethod.CUSTOM;
        UpdateHint detailsUpdateHint = UpdateHint.NORMAL;
        UpdateHint summaryUpdateHint = UpdateHint.NORMAL;
        Number defaultRange;
        boolean isSummaryRollup;
        boolean isNoMarketDataField;
        boolean isMutableCurrency;
        boolean isMutableCurrencyTitleOnly;
        boolean isEmptyPairsHeader;
        boolean isPairsDifference;
        boolean isEmptyFXSwapHeader;
        ImmutableList.Builder<Integer> dependentAnalyticFields = ImmutableList.builder();
        AbstractCalculatorProvider.SymbolDomain symbolDomain = AbstractCalculatorProvider.SymbolDomain.PRIMARY;

        protected Builder(Integer id) {
            this.id = id == null ? 0 : id;
            this.stringId = String.valueOf(this.id);
        }

        protected abstract B self();

        public abstract AbstractField build();

        /**
         * Sets every value that the field properties hold for the field key; the key is also the
         * field's string id.
         */
        public B allProperties(String fieldKey) {
            stringId = fieldKey;
            title = TMFieldProperties.getTitle(fieldKey);
            tooltip = TMFieldProperties.getTooltip(fieldKey);
            calculator = TMFieldProperties.getCalculator(fieldKey);
            primaryFormatLoader = TMFieldProperties.getFormatLoader(fieldKey, TMFieldBundle.KEY_PRIMARY_FORMAT_LOADER);
            secondaryFormatLoader = TMFieldProperties.getFormatLoader(fieldKey, TMFieldBundle.KEY_SECONDARY_FORMAT_LOADER);
            alignmentHint = TMFieldProperties.getAlignmentHint(fieldKey);
            calculationHint = TMFieldProperties.getCalculationHint(fieldKey);
            detailsUpdateHint = TMFieldProperties.getUpdateHint(fieldKey, ComputeDomain.DETAILS);
            summaryUpdateHint = TMFieldProperties.getUpdateHint(fieldKey, ComputeDomain.SUMMARY);
            defaultRange = TMFieldProperties.getDefaultRange(fieldKey).orElse(null);
            isSummaryRollup = TMFieldProperties.getIsRollup(fieldKey);
            isNoMarketDataField = TMFieldProperties.getIsNoMarketData(fieldKey);
            isMutableCurrency = TMFieldProperties.getIsMutableCurrency(fieldKey);
            isMutableCurrencyTitleOnly = TMFieldProperties.getIsMutableCurrencyTitleOnly(fieldKey);
            isEmptyPairsHeader = TMFieldProperties.getIsEmptyPairsHeader(fieldKey);
            isPairsDifference = TMFieldProperties.getIsPairsDifference(fieldKey);
            isEmptyFXSwapHeader = Boolean.TRUE.equals(
                    TMFieldProperties.get(fieldKey, TMFieldBundle.KEY_IS_EMPTY_FX_SWAP_HEADER));
            symbolDomain = TMFieldProperties.getSymbolDomain(fieldKey);
            dependentAnalyticFields = ImmutableList.builder();
            int numAnalytics = TMFieldProperties.getNumAnalytics(fieldKey);
            for (int index = 0; index < numAnalytics; index++) {
                Integer analyticField = TMFieldProperties.getAnalyticIndex(fieldKey, index);
                if (analyticField != null) {
                    dependentAnalyticFields.add(analyticField);
                }
            }
            return self();
        }

        public B stringId(String stringId) {
            this.stringId = stringId;
            return self();
        }

        public B title(String title) {
            this.title = title;
            return self();
        }

        public B tooltip(String tooltip) {
            this.tooltip = tooltip;
            return self();
        }

        public B calculator(Calculator calculator) {
            this.calculator = calculator;
            return self();
        }

        public B primaryFormatLoader(FormatLoader primaryFormatLoader) {
            this.primaryFormatLoader = primaryFormatLoader;
            return self();
        }

        public B secondaryFormatLoader(FormatLoader secondaryFormatLoader) {
            this.secondaryFormatLoader = secondaryFormatLoader;
            return self();
        }

        public B alignmentHint(AlignmentHint alignmentHint) {
            this.alignmentHint = alignmentHint;
            return self();
        }

        public B calculationHint(ReductionMethod calculationHint) {
            this.calculationHint = calculationHint;
            return self();
        }

        public B detailsUpdateHint(UpdateHint detailsUpdateHint) {
            this.detailsUpdateHint = detailsUpdateHint;
            return self();
        }

        public B summaryUpdateHint(UpdateHint summaryUpdateHint) {
            this.summaryUpdateHint = summaryUpdateHint;
            return self();
        }

        public B defaultRange(Number defaultRange) {
            this.defaultRange = defaultRange;
            return self();
        }

        public B isSummaryRollup(boolean isSummaryRollup) {
            this.isSummaryRollup = isSummaryRollup;
            return self();
        }

        public B isNoMarketDataField(boolean isNoMarketDataField) {
            this.isNoMarketDataField = isNoMarketDataField;
            return self();
        }

        public B isMutableCurrency(boolean isMutableCurrency) {
            this.isMutableCurrency = isMutableCurrency;
            return self();
        }

        public B isEmptyPairsHeader(boolean isEmptyPairsHeader) {
            this.isEmptyPairsHeader = isEmptyPairsHeader;
            return self();
        }
    }
}
