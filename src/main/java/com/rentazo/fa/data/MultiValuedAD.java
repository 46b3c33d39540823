package com.rentazo.fa.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a customer field for one company that come per broker: each broker with its
 * value.
 */
public class MultiValuedAD extends SymbolAttributeData
{
    private static final long serialVersionUID = 1L;

    private final Map<String, SymbolAttributeData> values = Collections.synchronizedMap(new LinkedHashMap<>());

    public MultiValuedAD()
    {
    }

    public void addValue(String inBroker, SymbolAttributeData inValue)
    {
        values.put(inBroker != null ? inBroker : "", inValue);
        valueChanged(true);
    }

    /**
     * The values by broker.
     */
    @Override
    public Object getValue()
    {
        synchronized (values)
        {
            return Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }
    }

    /**
     * "broker=value" for each broker, comma separated.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        synchronized (values)
        {
            for (Map.Entry<String, SymbolAttributeData> entry : values.entrySet())
            {
                if (builder.length() > 0)
                {
                    builder.append(", ");
                }
                builder.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return builder.toString();
    }
}
