package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Attribute holding the parameters of the entry's broker strategy, as order attributes keyed by
 * order field id. They are handed to the strategy when the order is built.
 */
public class BrokerStrategyOptionsOEBAD extends OEBasketAttributeData {
    protected static final String ATTRIBUTES_KEY = "o";
    protected static final String COUNT_LID = ".oc";
    protected static final String KEY_LID = ".ok";
    protected static final String PROPERTY_VALUE_LID = ".ov";

    public OrderAttributes attributes;

    public BrokerStrategyOptionsOEBAD() {
        this(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
    }

    public BrokerStrategyOptionsOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public BrokerStrategyOptionsOEBAD(OEBasketAttributeDataID iD, OrderAttributes attributes) {
        super(iD);
        this.attributes = attributes;
    }

    public void addAttribute(StringAttribute attribute) {
        if (attributes == null) {
            attributes = new OrderAttributes();
        }
        attributes.put(attribute);
    }

    public boolean hasValues() {
        return (attributes != null) && !attributes.isEmpty();
    }

    /**
     * Entries with parameters sort after entries without, then by their number of parameters.
     */
    @Override
    public int compareTo(Object o) {
        int compareValue = 0;
        if (o instanceof BrokerStrategyOptionsOEBAD) {
            OrderAttributes other = ((BrokerStrategyOptionsOEBAD) o).attributes;
            int thisSize = (attributes == null) ? 0 : attributes.size();
            int otherSize = (other == null) ? 0 : other.size();
            compareValue = Integer.compare(thisSize, otherSize);
        }
        return compareValue;
    }

    @Override
    public Object getValue() {
        return attributes;
    }

    /**
     * Order attributes replace the parameters and null clears them; other values are ignored.
     */
    @Override
    public void setValue(Object value) {
        if (value == null) {
            attributes = null;
        } else if (value instanceof OrderAttributes) {
            attributes = (OrderAttributes) value;
        } else if (value instanceof String) {
            setValue((String) value);
        }
    }

    /**
     * Parameters are not typed in; only empty text, which clears them, has an effect.
     */
    @Override
    public void setValue(String value) {
        if ((value == null) || (value.length() == 0)) {
            attributes = null;
        }
    }

    /**
     * The copy gets its own attribute map, so editing one row's parameters leaves the others.
     */
    @Override
    public Object clone() {
        BrokerStrategyOptionsOEBAD copy = (BrokerStrategyOptionsOEBAD) super.clone();
        if ((copy != null) && (attributes != null)) {
            OrderAttributes copiedAttributes = new OrderAttributes();
            copiedAttributes.putAll(attributes);
            copy.attributes = copiedAttributes;
        }
        return copy;
    }

    /**
     * Each stored parameter is written as its own key and value pair.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        Properties properties = new Properties();
        if (attributes != null) {
            attributes.createProperties(ATTRIBUTES_KEY, properties);
        }
        List<String> keys = new ArrayList<String>(properties.stringPropertyNames());
        Collections.sort(keys);
        layout.putInt(name + COUNT_LID, keys.size());
        for (int i = 0; i < keys.size(); i++) {
            layout.put(name + KEY_LID + i, keys.get(i));
            layout.put(name + PROPERTY_VALUE_LID + i, properties.getProperty(keys.get(i)));
        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        int count = layout.getInt(name + COUNT_LID, 0);
        if (count > 0) {
            Properties properties = new Properties();
            for (int i = 0; i < count; i++) {
                String key = layout.get(name + KEY_LID + i);
                String value = layout.get(name + PROPERTY_VALUE_LID + i);
                if ((key != null) && (value != null)) {
                    properties.setProperty(key, value);
                }
            }
            OrderAttributes loaded = new OrderAttributes();
            loaded.fillWithProperties(ATTRIBUTES_KEY, properties);
            attributes = loaded.isEmpty() ? null : loaded;
        }
    }

    /**
     * The parameter values, "tag=value" separated by commas.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (attributes != null) {
            for (Object element : attributes.values()) {
                if (element instanceof StringAttribute) {
                    StringAttribute attribute = (StringAttribute) element;
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(attribute.getID()).append('=').append(attribute.getString());
                }
            }
        }
        return text.toString();
    }
}
