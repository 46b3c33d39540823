package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.CalculatorFactory;
import com.rentazo.fa.data.tm.calculator.field.NoopCalculator;
import com.rentazo.fa.data.tm.calculator.field.ReductionMethod;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.field.format.FormatLoader;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.Optional;

/**
 * Lookup methods that read typed field properties from a shared property map,
 * keyed by field key plus property key.
 */
public class TMFieldProperties
{
    /**
     * This is true only when the system property equals "true" ignoring case. It is absent or
     * anything else gives false.
     */
    private static final Boolean IS_QA_MODE = Boolean.valueOf(System.getProperty("tm.field.qa_mode",
                                                                                 Boolean.FALSE.toString()));
    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    private static final Double SMALL_RANGE_DOUBLE = 0.1;
    private static final Double LARGE_RANGE_DOUBLE = 1.0;
    private static final Integer SMALL_RANGE_INTEGER = 100;
    private static final Integer LARGE_RANGE_INTEGER = 1000;
    /**
     * This single shared instance serves both as the fallback calculator and as the fallback
     * calculator type.
     */
    public static final NoopCalculator NO_CALCULATOR = new NoopCalculator();

    private TMFieldProperties()
    {
    }

    public static Object get(String fieldKey, String propertyKey)
    {

        // Keys are plain concatenation, so "Bid" + "FID" looks up "BidFID". "AB" + "C" and "A" +
        // "BC" would read the same entry.
        return getProperties().get(fieldKey + propertyKey);
    }

    public static ImmutableMap<String, Object> getProperties()
    {
        return LazyTradeManagerFieldProperties.TM_PROPERTIES;
    }

    /**
     * The holder class defers building TM_PROPERTIES until the first getProperties call. JVM class
     * initialization runs createPropertyMap exactly once and publishes the map to all threads.
     */
    private static class LazyTradeManagerFieldProperties
    {
        private static final ImmutableMap<String, Object> TM_PROPERTIES = createPropertyMap();
    }

    /**
     * Zero stands for "no field id" in getFieldId.
     */
    static final Integer NO_FID_INTEGER = 0;
    static final String NO_FID_TITLE = "NO_FID_TITLE";

    /**
     * Returns the builder unchanged. Neither key is read here.
     */
    public AbstractField.Builder<?> builderProperty(String fieldKey, String propertyKey, AbstractField.Builder<?> builder)
    {
        /*
         * this method should be used to override builder propert in a specific way
         */
        return builder;
    }

    public static Calculator getCalculator(final String fieldKey)
    {
        final Integer fieldId = getFieldId(fieldKey);
        final Object calculatorType = getCalculatorType(fieldKey);
        // createCalculator may return null. The shared NO_CALCULATOR is substituted, so this
        // method never returns null.
        final Calculator calculator = CalculatorFactory.createCalculator(fieldId, calculatorType);

        if (calculator != null)
        {
            return calculator;
        }
        return NO_CALCULATOR;
    }

    public static Integer getFieldId(String fieldKey)
    {
        // Only an Integer counts. A missing key or any other type, a Long included, yields
        // NO_FID_INTEGER (0).
        Object fieldId = getProperties().get(fieldKey + "FID");
        if (fieldId instanceof Integer)
        {
            return (Integer) fieldId;
        }
        return NO_FID_INTEGER;
    }

    public static String getTitle(String fieldKey)
    {
        Object fidTitle = getProperties().get(fieldKey + "Title");
        if (fidTitle instanceof String)
        {
            return (String) fidTitle;
        }
        return NO_FID_TITLE;
    }


    public static String getTooltip(String fieldKey)
    {
        Object tooltip = getProperties().get(fieldKey + "Tooltip");
        if (tooltip instanceof String)
        {
            return (String) tooltip;
        }
        // Falls back to the title, which itself falls back to NO_FID_TITLE, so the result is never
        // null.
        return getTitle(fieldKey);
    }

    public static Boolean getIsMutableCurrency(String fieldKey)
    {
        Object isMutableCurrency = getProperties().get(fieldKey + "MutableCurrencyString");
        if (isMutableCurrency instanceof Boolean)
        {
            return (Boolean) isMutableCurrency;
        }
        return Boolean.FALSE;
    }

    public static Boolean getIsMutableCurrencyTitleOnly(String fieldKey)
    {
        Object isMutableCurrencyTitle = getProperties().get(fieldKey + "MutableCurrencyTitleOnly");
        if (isMutableCurrencyTitle instanceof Boolean)
        {
            return (Boolean) isMutableCurrencyTitle;
        }
        return Boolean.FALSE;
    }

    public static Boolean getIsEmptyPairsHeader(String fieldKey)
    {
        Object isEmptyPairsHeader = getProperties().get(fieldKey + "EmptyPairsHeader");
        if (isEmptyPairsHeader instanceof Boolean)
        {
            return (Boolean) isEmptyPairsHeader;
        }
        return Boolean.FALSE;
    }

    public static Boolean getIsPairsDifference(String fieldKey)
    {
        Object isPairsDifference = getProperties().get(fieldKey + "PairsDifferenceHeader");
        if (isPairsDifference instanceof Boolean)
        {
            return (Boolean) isPairsDifference;
        }
        return Boolean.FALSE;
    }

    public static ReductionMethod getCalculationHint(String fieldKey)
    {
        // The cast runs before the instanceof check, so that check only rejects a missing key. A
        // stored value of another type throws ClassCastException here.
        ReductionMethod hint = (ReductionMethod) getProperties().get(fieldKey + "ReductionMethod");
        if (hint instanceof ReductionMethod)
        {
            return hint;
        }
        return ReductionMethod.CUSTOM;
    }

    public static Object getCalculatorType(String fieldKey)
    {
        // Any non-null stored value is passed through unchecked. A missing key yields the
        // NO_CALCULATOR instance itself as the type.
        Object calculatorType = getProperties().get(fieldKey + "ValueCalculator");
        if (calculatorType != null)
        {
            return calculatorType;
        }
        return NO_CALCULATOR;
    }

    public static FormatLoader getFormatLoader(String fieldKey, String propertyKey)
    {
        Object formatObject = getProperties().get(fieldKey + propertyKey);
        if (formatObject instanceof FormatLoader)
        {
            return (FormatLoader) formatObject;
        }
        // Returns null rather than a default, so callers must check the result.
        return null;
    }

    public static AbstractCalculatorProvider.SymbolDomain getSymbolDomain(String fieldKey)
    {
        // The cast runs first, so only a missing key falls back to PRIMARY. A stored value of
        // another type throws ClassCastException.
        AbstractCalculatorProvider.SymbolDomain symbolDomain = (AbstractCalculatorProvider.SymbolDomain) getProperties()
                .get(fieldKey + "SymbolDomain");
        if (symbolDomain != null)
        {
            return symbolDomain;
        }
        return AbstractCalculatorProvider.SymbolDomain.PRIMARY;
    }

    public static AlignmentHint getAlignmentHint(String fieldKey)
    {
        Object alignmentHint = getProperties().get(fieldKey + "AlignmentHint");
        if (alignmentHint instanceof AlignmentHint)
        {
            return (AlignmentHint) alignmentHint;
        }
        return AlignmentHint.CENTER;
    }

    public static UpdateHint getUpdateHint(String fieldKey, ComputeDomain computeDomain)
    {
        // SUMMARY falls back to the DETAILS hint before NORMAL. Other domains go straight to
        // NORMAL.
        Object updateHint = getProperties().get(fieldKey + computeDomain.getUpdateHintKey());
        if (updateHint instanceof UpdateHint)
        {
            return (UpdateHint) updateHint;
        }
        if (computeDomain == ComputeDomain.SUMMARY)
        {
            updateHint = getProperties().get(fieldKey + ComputeDomain.DETAILS.getUpdateHintKey());
            if (updateHint instanceof UpdateHint)
            {
                return (UpdateHint) updateHint;
            }
        }
        return UpdateHint.NORMAL;
    }

    public static Boolean getIsRollup(String fieldKey)
    {
        Object isRollup = getProperties().get(fieldKey + "IsRollup");
        if (isRollup instanceof Boolean)
        {
            return (Boolean) isRollup;
        }
        return false;
    }

    public static Optional<Number> getDefaultRange(String fieldKey)
    {
        Object defaultRange = getProperties().get(fieldKey + "DefaultRange");
        if (defaultRange instanceof Number)
        {
            return Optional.of((Number) defaultRange);
        }
        // This is empty both when the key is missing and when the value is not a Number.
        return Optional.empty();
    }

    public static Boolean getIsNoMarketData(String fieldKey)
    {
        Object noMarketData = getProperties().get(fieldKey + "NoMarketDataField");
        if (noMarketData instanceof Boolean)
        {
            return (Boolean) noMarketData;
        }
        return false;
    }

    public static Integer getNumAnalytics(String fieldKey)
    {
        Object numAnalytics = getProperties().get(fieldKey + "numAnalyticDependents");
        if (numAnalytics instanceof Integer)
        {
            return (Integer) numAnalytics;
        }
        return 0;

    }

    public static Integer getAnalyticIndex(String fieldKey, int index)
    {
        // Returns null when the key is absent, and unboxing that into an int throws
        // NullPointerException. The index is appended as text, so 0 reads
        // "analyticDependentIndex0".
        Integer analyticField = (Integer) getProperties().get(fieldKey + "analyticDependentIndex" + index);
        return analyticField;
    }

}
