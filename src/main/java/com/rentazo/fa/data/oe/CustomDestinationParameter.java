package com.rentazo.fa.data.oe;

/**
 * One algo parameter of a custom destination as saved in its settings: the parameter's name and
 * value, and the ids (ex-destination tag, FIX tag, custom FIX message id, type) that tie it to the
 * parameter the destination defines. An id that is not a number reads as null.
 */
public class CustomDestinationParameter {

    private final String name;
    private final String value;
    private final Integer exDestID;
    private final Integer fixTagID;
    private final Integer customFixMessageID;
    private final Integer type;

    public CustomDestinationParameter(String name, String value, String exDestTagID, String fixTagID,
            String customFixMessageID, String type) {
        this.name = name;
        this.value = value;
        this.exDestID = parse(exDestTagID);
        this.fixTagID = parse(fixTagID);
        this.customFixMessageID = parse(customFixMessageID);
        this.type = parse(type);
    }

    private static Integer parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Integer getExDestID() {
        return exDestID;
    }

    public Integer getFixTagID() {
        return fixTagID;
    }

    public Integer getCustomFixMessageID() {
        return customFixMessageID;
    }

    public Integer getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
