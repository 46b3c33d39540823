package com.rentazo.fa.data.oc;

import java.util.BitSet;

/**
 * The exercise styles shown: bit 0 European, bit 1 American (an option's exercise type is 1 for
 * American). The user's default styles are kept for the whole program; the settings form is the
 * styles' names, comma separated ("American,European").
 */
public class OptionExerciseTypeBitSet extends BitSet {
    private static final long serialVersionUID = 1L;

    public static final int EUROPEAN = 0;
    public static final int AMERICAN = 1;
    private static final String EUROPEAN_NAME = "European";
    private static final String AMERICAN_NAME = "American";

    private static volatile OptionExerciseTypeBitSet defaultTypes = createDefault();

    public OptionExerciseTypeBitSet() {
        super(2);
    }

    private static OptionExerciseTypeBitSet createDefault() {
        OptionExerciseTypeBitSet set = new OptionExerciseTypeBitSet();
        set.setShowAll();
        return set;
    }

    public boolean isShowAmerican() {
        return get(AMERICAN);
    }

    public boolean isShowEuropean() {
        return get(EUROPEAN);
    }

    public void setShowAmerican() {
        set(AMERICAN);
    }

    public void setShowEuropean() {
        set(EUROPEAN);
    }

    public void setShowAll() {
        set(EUROPEAN);
        set(AMERICAN);
    }

    public void clearAll() {
        clear();
    }

    /** @return the settings form: the styles shown, comma separated */
    public String getSettingsString() {
        StringBuilder sb = new StringBuilder();
        if (isShowAmerican()) {
            sb.append(AMERICAN_NAME);
        }
        if (isShowEuropean()) {
            sb.append(sb.length() > 0 ? "," : "").append(EUROPEAN_NAME);
        }
        return sb.toString();
    }

    /** Replaces the set with the styles of the settings form. */
    public void setSettingsString(String settings) {
        clear();
        if (settings == null) {
            return;
        }
        for (String token : settings.split(",")) {
            String name = token.trim();
            if (name.equalsIgnoreCase(AMERICAN_NAME) || name.equals(Integer.toString(AMERICAN))) {
                setShowAmerican();
            } else if (name.equalsIgnoreCase(EUROPEAN_NAME) || name.equals(Integer.toString(EUROPEAN))) {
                setShowEuropean();
            }
        }
    }

    /** @return a copy of the user's default styles */
    public static OptionExerciseTypeBitSet getDefaultTypes() {
        OptionExerciseTypeBitSet copy = new OptionExerciseTypeBitSet();
        copy.or(defaultTypes);
        return copy;
    }

    /** Sets the user's default styles from their settings form; none means both. */
    public static void setDefaultTypes(String settings) {
        OptionExerciseTypeBitSet set = new OptionExerciseTypeBitSet();
        set.setSettingsString(settings);
        if (set.isEmpty()) {
            set.setShowAll();
        }
        defaultTypes = set;
    }
}
