/*
 * Turns loosely typed inputs into CalculatorValue objects tied to a TMField: boxed numbers,
 * strings, booleans, order-entry fields, symbol attributes, dates and text to be parsed. valueOf
 * is the general entry point; it unwraps optionals and sends each input kind to a typed factory.
 * Common constants (null, multiple, zero, one, true, false) come from per-field Guava caches, so
 * repeated requests for one field usually share one instance. A second group of methods combines
 * the component values that a field computes for several providers into a single value by sum,
 * average, first-present, or same-or-multiple.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.util.StringOut;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Static-only holder of factories, predicates and aggregators; the private constructor below
 * prevents instances.
 */
public class CalculatorValues {
    /**
     * Returns an existing CalculatorValue unchanged, keeping its own field even if that differs
     * from the field passed in; Java null becomes the field's cached null value.
     */
    public static CalculatorValue valueOf(final TMField field, final Object value) {
        if (value == null) {
            return nullValue(field);
        } else if (value instanceof CalculatorValue) {
            return (CalculatorValue) value;
        }

        return valueOfAssumingValueIsNotNullAndNotCalculatorValue(field, value);
    }

    private static CalculatorValue valueOfAssumingValueIsNotNullAndNotCalculatorValue(final TMField field,
                                                                                      final Object value) {
        //Check for Optional and extract value if contained within
        Object newValue = value;
        if (newValue instanceof Optional) {
            final Optional<?> valueOptional = (Optional<?>) newValue;

            if (valueOptional.isPresent()) {
                newValue = valueOptional.get();
            } else {
                return nullValue(field);
            }
        }
        //Check for google Optional and extract value if contained within
        if (newValue instanceof com.google.common.base.Optional) {
            final com.google.common.base.Optional<?> valueGoogleOptional =
                    (com.google.common.base.Optional<?>) newValue;

            if (valueGoogleOptional.isPresent()) {
                newValue = valueGoogleOptional.get();
            } else {
                return nullValue(field);
            }
        }

        // Dispatch is by the runtime type of the unwrapped value; any other type is logged and
        // falls through to the null value below.
        if (newValue instanceof Number) {
            return numberValue(field, (Number) newValue);
        } else if (newValue instanceof String) {
            return stringValue(field, (String) newValue);
        } else if (newValue instanceof Boolean) {
            return booleanValue(field, (Boolean) newValue);
        } else if (newValue instanceof OEField) {
            return oeFieldValue(field, (OEField) newValue);
        } else if (newValue instanceof SymbolAttributeData) {
            return sadValue(field, (SymbolAttributeData) newValue);
        } else {
            StringOut.println("Warning: Unsupported Object type -- " + newValue.getClass().getSimpleName());
        }

        return nullValue(field);
    }

    /**
     * Both results come from per-field caches, so equal booleans for one field normally share an
     * instance.
     */
    public static CalculatorValue booleanValue(final TMField fieldID, final boolean value) {
        return (value ? trueValue(fieldID) : falseValue(fieldID));
    }

    public static CalculatorValue stringValue(final TMField field, final String stringValue) {
        // This include empty strings
        if (Strings.isNullOrEmpty(stringValue)) {
            return nullValue(field);
        } else if (StringCalculatorValue.MULTIPLE.equals(stringValue)) {
            return multipleValue(field);
        } else {
            return new StringCalculatorValue(field, stringValue);
        }
    }

    private static CalculatorValue numberValue(final TMField fieldID, final Number value) {
        if (value == null) {
            return nullValue(fieldID);
        }
        // Compares exact classes, so only Double, Float, Integer, Long and BigInteger are
        // accepted; Short, Byte, BigDecimal and other Number types get the null value.
        final Class<?> classType = value.getClass();
        if (classType == Double.class) {
            return doubleValue(fieldID, (Double) value);
        } else if (classType == Float.class) {
            return doubleValue(fieldID, ((Float) value).doubleValue());
        } else if (classType == Integer.class
                || (classType == BigInteger.class && ((BigInteger) value).bitLength() < 32)) {
            return integerValue(fieldID, value.intValue());
        } else if (classType == Long.class || classType == BigInteger.class) {
            return longValue(fieldID, value.longValue());
        } else {
            return nullValue(fieldID);
        }
    }

    /**
     * Zero and one come from the per-field caches; every other value gets a new
     * IntegerCalculatorValue.
     */
    public static CalculatorValue integerValue(final TMField field, final Integer integerValue) {
        if (integerValue == null) {
            return nullValue(field);
        } else if (integerValue == 0) {
            return zeroValue(field);
        } else if (integerValue == 1) {
            return oneValue(field);
        } else {
            return new IntegerCalculatorValue(field, integerValue);
        }
    }

    /**
     * Uses the same zero and one caches as integerValue, so a long 0 and an int 0 for one field
     * give the same integer-typed instance.
     */
    public static CalculatorValue longValue(final TMField field, final Long longValue) {
        if (longValue == null) {
            return nullValue(field);
        } else if (longValue == 0) {
            return zeroValue(field);
        } else if (longValue == 1) {
            return oneValue(field);
        } else {
            return new LongCalculatorValue(field, longValue);
        }
    }

    /**
     * No null check here, unlike the other factories; the Long is handed to the constructor as
     * given.
     */
    public static CalculatorValue dateTimeValue(final TMField field, final Long dateTime) {
        return new DateTimeCalculatorValue(field, dateTime);
    }

    private static CalculatorValue dateTimeValue(final TMField field, final GregorianCalendar calendar) {
        return dateTimeValue(field, calendar.getTimeInMillis());
    }

    /**
     * Same as priceValue, but the built value has its currency-failed flag set.
     */
    public static CalculatorValue priceValueFailed(final TMField field, final Double value,
                                                   final SymbolData symbolData) {
        return priceValue(field, value, symbolData, true);
    }

    public static CalculatorValue priceValue(final TMField field, final Double value, final SymbolData symbolData) {
        return priceValue(field, value, symbolData, false);
    }

    /**
     * Without symbol data the value falls back to doubleValue's default bases; with it, the server
     * and display bases and the decimal precision come from the symbol.
     */
    private static CalculatorValue priceValue(final TMField field, final Double value, final SymbolData symbolData,
                                              final boolean isCurrencyFailed) {
        if (value == null) {
            return nullValue(field);
        }

        if (symbolData == null) {
            return doubleValue(field, value);
        }

        final int serverPriceBase = CalculatorValue.getServerPriceBase(symbolData);
        final int displayPriceBase = CalculatorValue.getDisplayPriceBase(symbolData);
        final int decimalPrecision = Calculators.getSymbolDecimalPrecision(symbolData);

        return doubleValue(field, value, serverPriceBase, displayPriceBase, decimalPrecision, isCurrencyFailed);
    }

    /**
     * Uses 22 for both price bases and 4 for decimal precision, the same defaults the zero and one
     * double caches hold.
     */
    public static CalculatorValue doubleValue(final TMField field, final Double doubleValue) {
        return doubleValue(field, doubleValue, 22, 22, 4, false);
    }

    public static CalculatorValue doubleValueFailed(final TMField field, final Double doubleValue) {
        return doubleValue(field, doubleValue, 22, 22, 4, true);
    }

    /**
     * Zero and one return the cached default instances whatever bases, precision and failed flag
     * are passed, so those arguments are kept only for other values. -0.0 == 0 is true, so
     * negative zero also maps to zero; NaN matches neither and gets a new instance.
     */
    public static CalculatorValue doubleValue(final TMField field, final Double value, final int serverPriceBase,
                                              final int displayPriceBase, final int decimalPrecision,
                                              final boolean isCurrencyFailed) {

        if (value == null) {
            return nullValue(field);
        } else if (value == 0) {
            return zeroDoubleValue(field);
        } else if (value == 1) {
            return oneDoubleValue(field);
        } else {
            final DoubleCalculatorValue priceValue = new DoubleCalculatorValue(field, value, serverPriceBase,
                    displayPriceBase, decimalPrecision, isCurrencyFailed);
            // An infinite result is logged with a stack trace but still returned to the caller.
            if (priceValue.getDouble().isInfinite()) {
                StringOut.stackTrace("Value is Infinite for Field: " + field.getTitle());
            }
            return priceValue;
        }
    }

    public static CalculatorValue sadValue(final TMField field, final SymbolAttributeData sad) {
        if (sad == null) {
            return nullValue(field);
        }

        // An attribute with no value gives the null value before any type test.
        final Object symbolAttributeValueObject = sad.getValue();
        if (symbolAttributeValueObject == null) {
            return nullValue(field);
        }

        // PriceAD is tested before the Number check so that prices use the parent symbol's bases
        // and precision rather than the plain number path.
        if (sad instanceof PriceAD) {
            return priceValue(field, ((PriceAD) sad).getDoubleValue(), sad.getParent());
        } else if (symbolAttributeValueObject instanceof Number) {
            return numberValue(field, (Number) symbolAttributeValueObject);
        } else if (sad instanceof StringAD) {
            return stringValue(field, (String) symbolAttributeValueObject);
        } else if (symbolAttributeValueObject instanceof GregorianCalendar) {
            return dateTimeValue(field, (GregorianCalendar) symbolAttributeValueObject);
        } else if (symbolAttributeValueObject instanceof Boolean) {
            return booleanValue(field, (Boolean) symbolAttributeValueObject);
        } else {
            StringOut.println("Warning: Unsupported SymbolAttributeData type -- " +
                    symbolAttributeValueObject.getClass().getSimpleName());
        }

        return nullValue(field);
    }

    /**
     * Without symbol data, double and price fields use the default bases of 22.
     */
    public static CalculatorValue oeFieldValue(final TMField fieldID, final OEField field) {
        return oeFieldValue(fieldID, field, null);
    }

    public static CalculatorValue oeFieldValue(final TMField fieldID, final OEField field,
                                               final SymbolData symbolData) {
        if (field == null) {
            return nullValue(fieldID);
        }

        // The portfolio ID type is tested first, so it is wrapped whole in a
        // PortfolioCalculatorValue and never takes the string branch.
        if (field instanceof OEFieldPortfolioId) {
            final OEFieldPortfolioId portfolioIdField = (OEFieldPortfolioId) field;
            return new PortfolioCalculatorValue(fieldID, portfolioIdField);
        } else if (field instanceof OEFieldString || field instanceof OEFieldDestination ||
                field instanceof OEFieldOptionOpenClosed || field instanceof OEFieldCoverOrUnCover) {
            // This is to handle the *special* OEFieldStrings
            final String stringValue = field.getDisplayString();
            return stringValue(fieldID, stringValue);
        } else if (field instanceof OEFieldBoolean) {
            final boolean booleanValue = ((OEFieldBoolean) field).getBoolean();
            return booleanValue(fieldID, booleanValue);
        } else if (field instanceof OEFieldLong) {
            // Fields whose data holds at least 8 bytes are read as a long; shorter ones are read
            // as an int.
            return field.getData().length >= 8 ? longValue(fieldID, ((OEFieldLong) field).getLongInteger()) :
                    integerValue(fieldID, ((OEFieldLong) field).getInteger());
        } else if (field instanceof OEFieldDouble || field instanceof OEFieldPrice) {
            // Defaults match doubleValue's; symbol data, when given, replaces both bases, but
            // precision stays 4 either way.
            int serverPriceBase = 22;
            int displayPriceBase = 22;
            if (symbolData != null) {
                serverPriceBase = CalculatorValue.getServerPriceBase(symbolData);
                displayPriceBase = CalculatorValue.getDisplayPriceBase(symbolData);
            }
            // Both double and price fields are read through the OEFieldDouble cast.
            final Double price = ((OEFieldDouble) field).getDouble();
            return doubleValue(fieldID, price, serverPriceBase, displayPriceBase, 4, false);
        } else if (field instanceof OEFieldDateTime) {
            // The time is passed through as a Long, so a null here is not turned into the null
            // value.
            final Long time = ((OEFieldDateTime) field).getTime();
            return dateTimeValue(fieldID, time);
        } else {
            StringOut.println("Warn: In CalculatorValues#oeFieldValue, unsupported OEField type -- " +
                    field.getClass().getSimpleName());
        }

        return nullValue(fieldID);
    }

    /**
     * Nulls are skipped, and the first non-null value becomes the reference: [null, 3, 3] gives 3,
     * [3, null, 4] gives multiple, and all nulls or no values give the null value via valueOf.
     */
    public static CalculatorValue sameIntegerOrMultiple(final TMField field, final Iterable<Integer> values) {
        Integer sameValue = null;
        for (Integer value : values) {
            if (sameValue == null) {
                sameValue = value;
            } else if (value != null && !Objects.equals(value, sameValue)) {
                return multipleValue(field);
            }
        }
        return CalculatorValues.valueOf(field, sameValue);
    }

    /**
     * Starts from the empty string so that empty and null entries are skipped until a real one is
     * seen: ["a", "", "a"] gives "a", ["a", "b"] gives MULTIPLE, and an empty iterable gives the
     * empty string.
     */
    public static String sameStringOrMultiple(final Iterable<String> strings) {
        String sameString = "";
        for (String string : strings) {
            if (Strings.isNullOrEmpty(sameString)) {
                sameString = string;
            } else if (!Strings.isNullOrEmpty(string) && !string.equals(sameString)) {
                return StringCalculatorValue.MULTIPLE;
            }
        }
        return sameString;
    }

    /**
     * While the rollup is null or empty it is replaced by each next value, so leading null or
     * empty values are passed over; values are compared with equals. If the rollup ends as Java
     * null, the field's null value is returned.
     */
    public static CalculatorValue sameValueOrMultiple(final TMField field,
                                                      final Iterable<CalculatorValue> calculatorValues) {
        CalculatorValue rollupValue = null;
        for (CalculatorValue calculatorValue : calculatorValues) {
            if (isNullOrEmpty(rollupValue)) {
                rollupValue = calculatorValue;
            } else if (!isNullOrEmpty(calculatorValue) && !Objects.equals(calculatorValue, rollupValue)) {
                return multipleValue(field);
            }
        }
        return (rollupValue == null ? nullValue(field) : rollupValue);
    }

    /**
     * Delegates to Calculators, which receives the field and the providers unchanged.
     */
    public static CalculatorValue rollupValue(final TMField field,
                                              final Iterable<? extends CalculatorProvider> calculatorProviders) {
        return Calculators.calculateValueOrMultiple(field, calculatorProviders);
    }

    /**
     * Delegates to the loop version, sumValue2.
     */
    public static CalculatorValue sumValue(final TMField field,
                                           final Iterable<? extends CalculatorProvider> calculatorProviders) {
        return CalculatorValues.sumValue2(field, calculatorProviders);
    }

    /**
     * Stream form: null values are dropped and the rest are added onto the field's null value as
     * the seed, so with no providers the null value is returned.
     */
    public static CalculatorValue sumValue1(final TMField field,
                                            final Iterable<? extends CalculatorProvider> calculatorProviders) {
        return Streams.stream(calculatorProviders)
                .map(c -> field.calculateComponentValue(c))
                .filter(CalculatorValues::notNullValue)
                .reduce(CalculatorValues.nullValue(field), (a, b) -> a.add(b));
    }

    /**
     * The first component value seeds the total and each later one is combined through add, with
     * nothing filtered out. With no providers the loop never runs and the result is Java null, not
     * the null value.
     */
    public static CalculatorValue sumValue2(final TMField field,
                                            final Iterable<? extends CalculatorProvider> calculatorProviders) {
        CalculatorValue cvalueTotal = null;
        for (CalculatorProvider provider : calculatorProviders) {
            final CalculatorValue cvalue = field.calculateComponentValue(provider);
            if (cvalueTotal == null) {
                cvalueTotal = cvalue;
            } else {
                cvalueTotal = cvalueTotal.add(cvalue);
            }
        }
        return cvalueTotal;
    }

    /**
     * Delegates to the loop version, customValue2.
     */
    public static CalculatorValue customValue(final TMField field,
                                              final Iterable<? extends AbstractCalculatorProvider>
                                                      calculatorProviders) {
        return CalculatorValues.customValue2(field, calculatorProviders);
    }

    /**
     * Stream form of customValue2; findFirst stops once a non-null, non-empty value is found.
     */
    public static CalculatorValue customValue1(final TMField field,
                                               final Iterable<? extends AbstractCalculatorProvider>
                                                       calculatorProviders) {
        return Streams.stream(calculatorProviders)
                .map(c -> field.calculateComponentValue(c))
                .filter(CalculatorValues::notNullOrEmpty)
                .findFirst()
                .orElse(CalculatorValues.nullValue(field));
    }

    /**
     * Returns the first non-null, non-empty component value in iteration order; providers after it
     * are not computed. If none qualifies, the null value is returned.
     */
    public static CalculatorValue customValue2(final TMField field,
                                               final Iterable<? extends AbstractCalculatorProvider>
                                                       calculatorProviders) {
        for (AbstractCalculatorProvider provider : calculatorProviders) {
            final CalculatorValue cvalue = field.calculateComponentValue(provider);
            if (notNullOrEmpty(cvalue)) {
                return cvalue;
            }
        }
        return CalculatorValues.nullValue(field);
    }

    /**
     * An empty average, when no component is numeric and non-null, becomes the null value;
     * otherwise the mean is wrapped by doubleValue, so a mean of exactly 0 or 1 gives the cached
     * instance.
     */
    public static CalculatorValue averageValue(final TMField field,
                                               final Iterable<? extends CalculatorProvider> calculatorProviders) {
        final OptionalDouble average = averageValue2(field, calculatorProviders);
        return average.isPresent() ? CalculatorValues.doubleValue(field, average.getAsDouble()) :
                CalculatorValues.nullValue(field);
    }

    /**
     * Stream form of averageValue2, with the same numeric and non-null filter and an arithmetic
     * mean.
     */
    public static OptionalDouble averageValue1(final TMField field,
                                               final Iterable<? extends CalculatorProvider> calculatorProviders) {
        return Streams.stream(calculatorProviders)
                .map(c -> field.calculateComponentValue(c))
                .filter(v -> v.isNumeric())
                .filter(CalculatorValues::notNullValue)
                .mapToDouble(v -> v.getDouble())
                .average();
    }

    /**
     * Only numeric, non-null component values count toward both sum and count. Example: components
     * 2, null, text "abc", 4 give sum 6 and count 2, so the result is 3.0.
     */
    public static OptionalDouble averageValue2(final TMField field,
                                               final Iterable<? extends CalculatorProvider> calculatorProviders) {
        double sum = 0;
        int count = 0;
        for (CalculatorProvider provider : calculatorProviders) {
            final CalculatorValue cvalue = field.calculateComponentValue(provider);
            if (cvalue.isNumeric() && notNullValue(cvalue)) {
                sum += cvalue.getDouble();
                count++;
            }
        }
        // The count check avoids dividing by zero when nothing qualified.
        if (count > 0) {
            return OptionalDouble.of(sum / count);
        }

        return OptionalDouble.empty();
    }

    /**
     * True for Java null, a NULL-typed value, or a string value with null or empty raw content.
     */
    public static boolean isNullOrEmpty(final CalculatorValue value) {
        if (isNullValue(value)) {
            return true;
        }
        if (isEmptyValue(value)) {
            return true;
        }
        return false;
    }

    public static boolean notNullOrEmptyOrZero(final CalculatorValue value) {
        return !isNullOrEmptyOrZero(value);
    }
    /**
     * Adds a numeric test to isNullOrEmpty: a doubleValue of NaN or 0 (including -0.0) also counts
     * as null-like.
     */
    public static boolean isNullOrEmptyOrZero(final CalculatorValue value) {
        if (isNullValue(value)) {
            return true;
        }
        if (isEmptyValue(value)) {
            return true;
        }
        final double dvalue = value.doubleValue();
        if (Double.isNaN(dvalue) || dvalue == 0) {
            return true;
        }

        return false;
    }

    /**
     * Java null and a NULL basic type are treated the same, so callers need not check for both.
     */
    public static boolean isNullValue(final CalculatorValue value) {
        if (value == null) {
            return true;
        }

        if (value.getBasicValueType() == CalculatorValue.BasicValueType.NULL) {
            return true;
        }

        return false;
    }

    /**
     * Callers check for null first, since this method reads the value's type without a null test;
     * only STRING-typed values can be empty.
     */
    private static boolean isEmptyValue(final CalculatorValue value) {
        // Numeric values are never empty
        if (value.isNumeric()) {
            return false;
        }
        if (value.getBasicValueType() != CalculatorValue.BasicValueType.STRING) {
            return false;
        }

        if (value.getRawValue() == null) {
            return true;
        }

        // The raw value is tested through toString, so content whose text form is empty also
        // counts as empty.
        if (value.getRawValue().toString().isEmpty()) {
            return true;
        }

        return false;
    }

    public static boolean notNullOrEmpty(final CalculatorValue value) {
        return !isNullOrEmpty(value);
    }

    public static boolean notNullValue(final CalculatorValue value) {
        return !isNullValue(value);
    }

    /**
     * Each constant factory below follows the same pattern: fetch from its cache and, if loading
     * fails, print the trace and return a new uncached instance.
     */
    public static CalculatorValue falseValue(final TMField field) {
        try {
            return FALSE_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new BooleanCalculatorValue(field, Boolean.FALSE);
    }

    public static CalculatorValue trueValue(final TMField field) {
        try {
            return TRUE_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new BooleanCalculatorValue(field, Boolean.TRUE);
    }

    public static CalculatorValue nullValue(final TMField field) {
        try {
            return NULL_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new NullCalculatorValue(field);
    }

    public static CalculatorValue zeroValue(final TMField field) {
        try {
            return ZERO_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new IntegerCalculatorValue(field, 0);
    }

    public static CalculatorValue oneValue(final TMField field) {
        try {
            return ONE_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new IntegerCalculatorValue(field, 1);
    }

    public static CalculatorValue zeroDoubleValue(final TMField field) {
        try {
            return ZEROD_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new DoubleCalculatorValue(field, 0.0, 22, 22, 4, false);
    }

    public static CalculatorValue oneDoubleValue(final TMField field) {
        try {
            return ONED_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new DoubleCalculatorValue(field, 1.0, 22, 22, 4, false);
    }

    public static CalculatorValue multipleValue(final TMField field) {
        try {
            return MULTIPLE_CACHE.get(field);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return new StringCalculatorValue(field, StringCalculatorValue.MULTIPLE);
    }

    /**
     * Each cache holds up to 1000 fields; when one is evicted, a later call loads a fresh
     * instance, so callers compare these values with equals rather than identity.
     */
    private static final LoadingCache<TMField, NullCalculatorValue> NULL_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, NullCalculatorValue>() {
                        @Override
                        public NullCalculatorValue load(final TMField field) throws Exception {
                            return new NullCalculatorValue(field);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> MULTIPLE_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new StringCalculatorValue(field, StringCalculatorValue.MULTIPLE);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> ZERO_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new IntegerCalculatorValue(field, 0);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> ONE_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new IntegerCalculatorValue(field, 1);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> ZEROD_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new DoubleCalculatorValue(field, 0.0, 22, 22, 4, false);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> ONED_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new DoubleCalculatorValue(field, 1.0, 22, 22, 4, false);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> TRUE_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new BooleanCalculatorValue(field, Boolean.TRUE);
                        }
                    });
    private static final LoadingCache<TMField, CalculatorValue> FALSE_CACHE =
            CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(10)
                    .build(new CacheLoader<TMField, CalculatorValue>() {
                        @Override
                        public CalculatorValue load(final TMField field) throws Exception {
                            return new BooleanCalculatorValue(field, Boolean.FALSE);
                        }
                    });

    /**
     * Private so the class is used only through its static members.
     */
    private CalculatorValues() {
        /* NO-OP */
    }

    /**
     * Accepts decimal, exponent and hexadecimal floating forms with an optional sign, an optional
     * f/F/d/D suffix, and surrounding characters from \x00 to \x20.
     */
    private static final String DOUBLE_REGEX =
            "[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*";
    /**
     * Optional minus followed by digits only, so "+5" fails here and is then parsed by the double
     * branch as 5.0.
     */
    private static final String LONG_REGEX = "^(-?)\\d+$";
    /**
     * Commas and percent signs are stripped before numeric parsing, so "12.5%" is read as 12.5,
     * not 0.125.
     */
    private static final CharMatcher FORMAT_CHARS = CharMatcher.anyOf(",%");

    /**
     * The ID text must parse as an Integer and resolve to a known field; a non-numeric ID and an
     * unknown ID both end in the same IllegalArgumentException.
     */
    public static CalculatorValue parseFieldIdAndValue(String idString, String stringValue)
            throws IllegalArgumentException {
        if (Strings.isNullOrEmpty(idString)) {
            throw new IllegalArgumentException("<parseValue> Field ID cannot be null or empty.");
        }

        // Get the field
        TMField field = null;
        // Get the field ID
        try {
            final Integer id = Integer.valueOf(idString);
            field = TMFields.getFieldByIntegerKey(id);
        } catch (NumberFormatException e) {
            // Couldn't parse ID
        }

        if (field == null) {
            throw new IllegalArgumentException("<parseValue> Could not determine field ID from idString=" + idString);
        }

        return parseValue(field, stringValue);
    }

    /**
     * The field must not be null; the text is then read as a boolean, number or date based on the
     * field's Format, with a string value as the fallback.
     */
    public static CalculatorValue parseValue(final TMField field, final String stringValue)
            throws IllegalArgumentException {
        if (field == null) {
            throw new IllegalArgumentException("<parseValue> TMField parameter cannot be null");
        }

        // Boolean text is checked before the format, so "TRUE" or "false" becomes a boolean value
        // for any field type.
        if (stringValue.equalsIgnoreCase(Boolean.TRUE.toString())
                || stringValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
            return booleanValue(field, Boolean.valueOf(stringValue));
        }

        final Format format = field.getFormat();
        if (format instanceof NumberFormat) {
            // Lets assume we have a Number
            try {
                // Example: "5,000,000,000" becomes "5000000000", which matches the long pattern;
                // toIntExact then throws, so a long value is built. "1,234" fits an int and gives
                // an integer value of 1234.
                final String noFormatValue = FORMAT_CHARS.removeFrom(stringValue);
                if (Pattern.matches(LONG_REGEX, noFormatValue)) {
                    // Digits beyond the long range match the pattern, but Long.valueOf throws
                    // NumberFormatException; that is caught below and the text falls through to a
                    // string value.
                    final Long longValue = Long.valueOf(noFormatValue);
                    try {
                        final int intValue = Math.toIntExact(longValue);
                        return integerValue(field, intValue);
                    } catch (ArithmeticException ae) {
                        // We do in fact have a Long
                        return longValue(field, longValue);
                    }
                } else if (Pattern.matches(DOUBLE_REGEX, noFormatValue)) {
                    return doubleValue(field, Double.valueOf(noFormatValue));
                }
            } catch (NumberFormatException nfe) {
                // Must not be a Number field
            }
        } else if (format instanceof DateFormat) {
            try {
                // A parsed date is stored as epoch milliseconds through the Long factory.
                Date date = ((DateFormat) format).parse(stringValue);

                // Lets assume we have a DateTime
                return dateTimeValue(field, date.getTime());
            } catch (ParseException pe) {
                // Text the format cannot read is tried as raw epoch milliseconds before giving up.
                try {
                    // Try to parse the Long string that might be a time/date
                    return dateTimeValue(field, Long.valueOf(stringValue));
                } catch (NumberFormatException nfe) {
                    // Must not be a DateTime/Long field; only fields 31 and 61767 keep the text as a String
                    if (field.getID() != 31 && field.getID() != 61767) {
                        // Unparseable date text gives the null value, except for field IDs 31 and
                        // 61767, which fall through and keep the text as a string value.
                        return nullValue(field);
                    }
                }
            }
        }

        // Default to a String
        return stringValue(field, stringValue);
    }
}
