package com.rentazo.fa.data.oc;

import java.util.BitSet;
import java.util.Vector;

/**
 * The option types shown (one bit per type): 0 standard, 1 weekly, 2 quarterly, 3 binary,
 * 4 multiple, 5 variable strips, 6 other, 7 mini, 8 jumbo. The user's default types are kept for
 * the whole program; the settings form of a set is its bits' indices, comma separated ("0,1,2").
 */
public class OptionTypeBitSet extends BitSet {
    private static final long serialVersionUID = 1L;

    public static final String[] NAMES = { "Standard", "Weekly", "Quarterly", "Binary", "Multiple", "Var Strips", "Other", "Mini",
            "Jumbo" };

    /** The order options of one strike and expiry are listed in, by type. */
    private static final int[] PRIORITY = { 0, 1, 2, 7, 8, 3, 4, 5, 6 };

    private static volatile OptionTypeBitSet defaultTypes = createDefault();

    public OptionTypeBitSet() {
        super(NAMES.length);
    }

    private static OptionTypeBitSet createDefault() {
        OptionTypeBitSet set = new OptionTypeBitSet();
        set.setAll();
        return set;
    }

    /** Shows every type. */
    public void setAll() {
        set(0, NAMES.length);
    }

    /** Shows no type. */
    public void clearAll() {
        clear();
    }

    /** Sets the type of the name (ignoring case); an unknown name changes nothing. */
    public void setFromName(String name) {
        if (name == null) {
            return;
        }
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name.trim())) {
                set(i);
                return;
            }
        }
    }

    /** Replaces the set with the types of the settings form ("0,1,2"). */
    public void setFromString(String settings) {
        clear();
        if (settings == null) {
            return;
        }
        for (String token : settings.split(",")) {
            try {
                int index = Integer.parseInt(token.trim());
                if (index >= 0 && index < NAMES.length) {
                    set(index);
                }
            } catch (NumberFormatException e) {
                setFromName(token);
            }
        }
    }

    /** @return the settings form of the set: its types' indices, comma separated */
    public String getSettingsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i + 1)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(i);
        }
        return sb.toString();
    }

    /** @return the names of the types shown, comma separated ("All" for every type) */
    public String getDisplayString() {
        if (cardinality() >= NAMES.length) {
            return "All";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = nextSetBit(0); i >= 0 && i < NAMES.length; i = nextSetBit(i + 1)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(NAMES[i]);
        }
        return sb.toString();
    }

    /** @return the name of the type, "" for an unknown type */
    public static String getOptionTypeName(int optionType) {
        return optionType >= 0 && optionType < NAMES.length ? NAMES[optionType] : "";
    }

    /** @return the types in the order options of one strike and expiry are listed */
    public static int[] getOptionTypePriorityList() {
        return PRIORITY.clone();
    }

    /** @return a copy of the user's default types */
    public static OptionTypeBitSet getDefaultTypes() {
        OptionTypeBitSet copy = new OptionTypeBitSet();
        copy.or(defaultTypes);
        return copy;
    }

    /** Sets the user's default types from their settings form; an empty set means all types. */
    public static void setDefaultTypes(String settings) {
        OptionTypeBitSet set = new OptionTypeBitSet();
        set.setFromString(settings);
        if (set.isEmpty()) {
            set.setAll();
        }
        defaultTypes = set;
    }

    /**
     * @return the user's default types; when the chain has no option of those types, the types
     *         its options are of
     */
    public static OptionTypeBitSet getDefaultOptionTypes(OptionChain optionChain) {
        OptionTypeBitSet types = getDefaultTypes();
        if (optionChain == null) {
            return types;
        }
        OptionTypeBitSet chainTypes = new OptionTypeBitSet();
        Vector<OptionData> calls = optionChain.getCallVector();
        for (OptionData option : calls) {
            if (option.getOptionType() >= 0) {
                chainTypes.set(option.getOptionType());
            }
        }
        if (chainTypes.isEmpty() || chainTypes.intersects(types)) {
            return types;
        }
        return chainTypes;
    }
}
