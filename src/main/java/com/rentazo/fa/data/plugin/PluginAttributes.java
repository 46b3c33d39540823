package com.rentazo.fa.data.plugin;

import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.util.StringOut;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The attributes of a plugin: values keyed mostly by field id (Integer), sometimes by a String.
 * The typed attributes (string, integer, double, boolean, long and raw) are stored in the plugin's
 * settings; other values (symbols, panels...) live only while the program runs.
 * <p>
 * Each stored attribute takes one property: {@code <name key>.attribute.i.<key>} for an Integer
 * key, {@code <name key>.attribute.s.<key>} for a String key, holding {@code <type>:<id>:<value>}
 * where type is one of S, I, D, B, L, R (raw bytes in Base64).
 */
public abstract class PluginAttributes extends HashMap<Object, Object>
{
    private static final long serialVersionUID = 1L;

    private static final String KEY_PREFIX = "attribute";
    private static final String INTEGER_KEY = "i";
    private static final String STRING_KEY = "s";

    /**
     * A repeated field's attribute put where one of the same repeated field already is adds its
     * values to that attribute, which then holds the value last put; the ticket copies an order
     * message field by field this way, algo parameters (1097) and alternate ids (571) included.
     */
    @Override
    public Object put(Object key, Object value)
    {
        final Object existing = get(key);
        if (existing != value && existing instanceof AbstractAttribute && value instanceof AbstractAttribute
                && ((AbstractAttribute) existing).isRepeatedField() && ((AbstractAttribute) value).isRepeatedField())
        {
            for (Object each : ((AbstractAttribute) value).getValueSet())
            {
                ((AbstractAttribute) existing).addRepeatedFieldValue(each);
            }
            ((AbstractAttribute) existing).setValue(((AbstractAttribute) value).getValue());
            return existing;
        }
        return super.put(key, value);
    }

    /**
     * Stores the typed attributes in the given properties under the given name key.
     *
     * @param namekey key that precedes the entries
     * @param inProperties properties to fill
     */
    public void createProperties(String namekey, Properties inProperties)
    {
        for (Map.Entry<Object, Object> entry : entrySet())
        {
            String value = encode(entry.getValue());
            Object key = entry.getKey();
            if (value != null && (key instanceof Integer || key instanceof String))
            {
                String keyType = key instanceof Integer ? INTEGER_KEY : STRING_KEY;
                inProperties.setProperty(makeKey(namekey, keyType, key.toString()), value);
            }
        }
    }

    /**
     * Adds the attributes stored under the given name key; entries of other plugins, whose name
     * key only starts the same way, are left out.
     *
     * @param nameKey key that precedes the entries
     * @param properties properties to read
     */
    public void fillWithProperties(String nameKey, Properties properties)
    {
        String prefix = nameKey + "." + KEY_PREFIX + ".";
        for (String propertyKey : properties.stringPropertyNames())
        {
            if (!propertyKey.startsWith(prefix))
            {
                continue;
            }
            String rest = propertyKey.substring(prefix.length());
            int dot = rest.indexOf('.');
            if (dot < 0)
            {
                continue;
            }
            String keyType = rest.substring(0, dot);
            String keyString = rest.substring(dot + 1);
            Object value = decode(properties.getProperty(propertyKey));
            if (value == null)
            {
                StringOut.println("PluginAttributes: could not read " + propertyKey);
                continue;
            }
            try
            {
                if (INTEGER_KEY.equals(keyType))
                {
                    put(Integer.valueOf(keyString), value);
                }
                else if (STRING_KEY.equals(keyType))
                {
                    put(keyString, value);
                }
            }
            catch (NumberFormatException e)
            {
                StringOut.println("PluginAttributes: bad key " + propertyKey);
            }
        }
    }

    private static String makeKey(String namekey, String keyType, String key)
    {
        return namekey + "." + KEY_PREFIX + "." + keyType + "." + key;
    }

    /**
     * @return the stored form of a typed attribute, null for any other value
     */
    private static String encode(Object value)
    {
        if (value instanceof StringAttribute)
        {
            StringAttribute attribute = (StringAttribute) value;
            return "S:" + attribute.getID() + ":" + (attribute.getString() == null ? "" : attribute.getString());
        }
        if (value instanceof IntegerAttribute)
        {
            IntegerAttribute attribute = (IntegerAttribute) value;
            return "I:" + attribute.getID() + ":" + attribute.getInteger();
        }
        if (value instanceof DoubleAttribute)
        {
            DoubleAttribute attribute = (DoubleAttribute) value;
            return "D:" + attribute.getID() + ":" + attribute.getDouble();
        }
        if (value instanceof BooleanAttribute)
        {
            BooleanAttribute attribute = (BooleanAttribute) value;
            return "B:" + attribute.getID() + ":" + attribute.getBoolean();
        }
        if (value instanceof LongAttribute)
        {
            LongAttribute attribute = (LongAttribute) value;
            return "L:" + attribute.getID() + ":" + attribute.getLong();
        }
        if (value instanceof RawAttribute)
        {
            RawAttribute attribute = (RawAttribute) value;
            byte[] bytes = attribute.getBytes();
            return "R:" + attribute.getID() + ":" + (bytes == null ? "" : Base64.getEncoder().encodeToString(bytes));
        }
        return null;
    }

    /**
     * @return the attribute a stored form stands for, null if it cannot be read
     */
    private static Object decode(String stored)
    {
        if (stored == null)
        {
            return null;
        }
        String[] parts = stored.split(":", 3);
        if (parts.length < 3)
        {
            return null;
        }
        try
        {
            int id = Integer.parseInt(parts[1]);
            String value = parts[2];
            switch (parts[0])
            {
                case "S":
                    return new StringAttribute(id, value);
                case "I":
                    return new IntegerAttribute(id, Integer.parseInt(value));
                case "D":
                    return new DoubleAttribute(id, Double.parseDouble(value));
                case "B":
                    return new BooleanAttribute(id, Boolean.parseBoolean(value));
                case "L":
                    return new LongAttribute(id, Long.parseLong(value));
                case "R":
                    return new RawAttribute(id, Base64.getDecoder().decode(value));
                default:
                    return null;
            }
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
