package com.rentazo.fa.data.algoGenetics;

/**
 * The order values a sequence can test, each read from one OE message field. Order nodes store
 * the attribute name; the test panel lists order fields by field id.
 */
public enum AGOrderAttribute {
    ORDER_QUANTITY("Order Quantity", 22),
    OPEN_QUANTITY("Open Quantity", 21),
    FILLED_QUANTITY("Filled Quantity", 38),
    LEAVES_QUANTITY("Leaves Quantity", 37),
    CANCELLED_QUANTITY("Cancelled Quantity", 35),
    LAST_FILL_QUANTITY("Last Fill Quantity", 36),
    LIMIT_PRICE("Limit Price", 61),
    STOP_PRICE("Stop Price", 63),
    AVERAGE_PRICE("Average Price", 68),
    LAST_FILL_PRICE("Last Fill Price", 62);

    private final String attributeName;
    private final int id;

    AGOrderAttribute(String attributeName, int id) {
        this.attributeName = attributeName;
        this.id = id;
    }

    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @return the OE message field id holding the value
     */
    public int getId() {
        return id;
    }

    /**
     * @return the attribute with the given name (case ignored), or null
     */
    public static AGOrderAttribute getByAttributeName(String attributeName) {
        if (attributeName != null) {
            String name = attributeName.trim();
            for (AGOrderAttribute attribute : values()) {
                if (attribute.attributeName.equalsIgnoreCase(name) || attribute.name().equalsIgnoreCase(name)) {
                    return attribute;
                }
            }
        }
        return null;
    }

    /**
     * @return the attribute read from the given OE field id, or null
     */
    public static AGOrderAttribute getById(int id) {
        for (AGOrderAttribute attribute : values()) {
            if (attribute.id == id) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Shown in the order node combos.
     */
    @Override
    public String toString() {
        return attributeName;
    }
}
