package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.mls.fx.FXRate;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEDestinations;

/**
 * What a multi-leg spread destination (an external spread server) needs from the client: the
 * strategies it offers and the classes of their tickets and pricers, the conversion between its
 * JSON form of a spread and {@link MultiLegSpread}, the default attributes of a new leg, and how
 * its spreads are priced. It also holds the conversions its subclasses share.
 */
public abstract class MLSDestProvider
{
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String destName;
    private final String templateType;
    private volatile OEFieldDestination destField;

    /**
     * A provider of a destination the user's order server does not (yet) list.
     *
     * @param templateType the kind of spread templates ("Futures", "Options", "Destination")
     */
    protected MLSDestProvider(String destName, String templateType)
    {
        this(destName, templateType, null);
    }

    protected MLSDestProvider(String destName, String templateType, OEFieldDestination destField)
    {
        this.destName = destName;
        this.templateType = templateType;
        this.destField = destField;
    }

    public String getDestName()
    {
        return destName;
    }

    /** @return "Futures", "Options" or "Destination" */
    public String getTemplateType()
    {
        return templateType;
    }

    /**
     * @return the destination as the order server lists it, or null when the user's server does
     *         not list it
     */
    public OEFieldDestination getDestField()
    {
        if (destField == null)
        {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                destField = destinations.findDestination(destName);
            }
        }
        return destField;
    }

    public abstract boolean supportsOptionLegs();

    /** @return the names of the strategies (exDests) the destination offers */
    public abstract List<String> getStrategyNames();

    /**
     * @param pkg the package of the classes, ending with a dot
     * @param strategy the strategy name
     * @param suffix the ending of the class name ("StrategyTicket", "StrategyPricer")
     * @return the full name of the strategy's class, or null for an unknown strategy
     */
    public abstract String getStrategyFullClassName(String pkg, String strategy, String suffix);

    /**
     * @param jsonMap the JSON already read as a map
     * @param errors receives the mapping errors; may be null
     */
    public abstract MultiLegSpread jsonToMultiLegSpread(String jsonString, Map jsonMap, List<String> errors);

    /** @return the value of the attribute read from its text, typed as the destination keeps it */
    public abstract Object convertStringToAttrValue(String attrName, String attrStringValue, MultiLegSpread spread);

    /** Gives a new leg of the spread the destination's default attributes. */
    public abstract void addDestDefaultLegAttrs(MultiLegSpread spread, int legIndex);

    /** Fills the pricing configuration from the spread's attributes. */
    public abstract void getTermsConfig(MultiLegSpread spread, MultiLegSpread.TermsConfig config);

    /**
     * @param fxRateHandled set to true when the FX rate is one of the multipliers returned
     * @return the multipliers of the leg's depth of book prices
     */
    public abstract List<BigDecimal> getDOBLegMultipliers(MultiLegSpread spread, int legIndex, SymbolData legSymbolData,
            List<FXRate> fxRates, AtomicBoolean fxRateHandled);

    //--------------------------------------------
    // conversions shared by the destinations
    //--------------------------------------------

    /** @return the value as a Double, or null when it is none */
    public static Double toDoubleValue(Object value)
    {
        return toDoubleValue(value, null);
    }

    /**
     * @return the value as a Double: numbers as they are, text parsed; the default when the value
     *         is null, empty or not a number
     */
    public static Double toDoubleValue(Object value, Double defaultValue)
    {
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        if (value != null)
        {
            String text = value.toString().trim().replace(",", "");
            if (!text.isEmpty())
            {
                try
                {
                    return Double.valueOf(text);
                }
                catch (NumberFormatException e)
                {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /** @return the value as an Integer, or null when it is none */
    public static Integer toIntegerValue(Object value)
    {
        return toIntegerValue(value, null);
    }

    /**
     * @return the value as an Integer: whole numbers as they are, text parsed ("3" or "3.0"); the
     *         default when the value is null, empty or not a whole number
     */
    public static Integer toIntegerValue(Object value, Integer defaultValue)
    {
        if (value instanceof Number)
        {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? Integer.valueOf((int) d) : defaultValue;
        }
        Double parsed = toDoubleValue(value, null);
        if (parsed != null && parsed.doubleValue() == Math.rint(parsed.doubleValue()))
        {
            return Integer.valueOf(parsed.intValue());
        }
        return defaultValue;
    }

    /**
     * Turns a flag into the text the destination uses for it.
     *
     * @param value a Boolean, or text ("true", "yes", "1"...)
     * @return trueValue or falseValue; defaultValue when the value is null or not a flag
     */
    public static Object getAttrTrueFalseStringValue(Object value, String trueValue, String falseValue, String defaultValue)
    {
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue() ? trueValue : falseValue;
        }
        if (value != null)
        {
            String text = value.toString().trim();
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equals("1") || text.equalsIgnoreCase(trueValue))
            {
                return trueValue;
            }
            if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no") || text.equals("0") || text.equalsIgnoreCase(falseValue))
            {
                return falseValue;
            }
        }
        return defaultValue;
    }

    /** @return the text, or "" for null */
    public static String emptyIfNull(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Reads the JSON into an object of the class; unknown keys are ignored.
     *
     * @throws Exception when the JSON cannot be read into the class
     */
    public static <T> T mapJSONToObject(String jsonString, Class<T> type) throws Exception
    {
        return MAPPER.readValue(jsonString, type);
    }

    /**
     * Writes the object as JSON.
     *
     * @param pretty true for indented output
     * @throws Exception when the object cannot be written
     */
    public static String mapObjectToJSON(Object object, boolean pretty) throws Exception
    {
        return pretty ? MAPPER.writer(SerializationFeature.INDENT_OUTPUT).writeValueAsString(object) : MAPPER.writeValueAsString(object);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + destName + ", " + templateType + "]";
    }
}
