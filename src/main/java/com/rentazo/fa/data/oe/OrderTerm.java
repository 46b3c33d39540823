package com.rentazo.fa.data.oe;

/**
 * The terms (times in force) an order can have, each with the name shown and typed for it and
 * the value the order term field (31) carries, as OEFieldTerm reads and shows them.
 */
public enum OrderTerm {
    DAY("DAY", 0),
    GTC("GTC", 1),
    OPG("OPG", 2),
    FOK("FOK", 3),
    IOC("IOC", 4),
    GTD("GTD", 5),
    GTX("GTX", 7),
    DAY_PLUS("DAY+", 8),
    GTT("GTT", 9),
    NOW("NOW", 10),
    EXP("EXP", 11),
    P_EXCH("P-Exch", 41),
    PRE_REG("Pre/Reg", 42),
    REG("Reg", 43),
    AFTER_HOURS("AfterHours", 44),
    PRE_OPEN("Pre-Open", 45),
    FAK("FAK", 46);

    private final String name;
    private final int value;

    OrderTerm(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** @return the value of the order term field */
    public int getValue() {
        return value;
    }

    /**
     * @return the term named, ignoring case, or null when the text names none
     */
    public static OrderTerm fromString(String text) {
        if (text != null) {
            String trimmed = text.trim();
            for (OrderTerm term : values()) {
                if (term.name.equalsIgnoreCase(trimmed)) {
                    return term;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
