package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * An input parameter of a sequence, defined on its start node. The order entry ticket shows the
 * parameters as extra fields (custom fix fields from 731, see AGModel.getExtraInfo); nodes refer
 * to a parameter by its reference "$" + name.
 * <p>
 * A list parameter offers choices, of which only the selected ones are shown; text constants are
 * the choices the user typed in (as opposed to fields picked from the field tree).
 */
public class AGInputParameter {

    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    public enum DataType {
        TEXT,
        INTEGER,
        DOUBLE,
        TIME_OF_DAY,
        TIME_OFFSET,
        LIST,
        BOOLEAN
    }

    private static final String TEXT_STR = stringBundle.getString("AGIP_Text");
    private static final String INTEGER_STR = stringBundle.getString("AGIP_WholeNum");
    private static final String DOUBLE_STR = stringBundle.getString("AGIP_Number");
    private static final String TIME_OF_DAY_STR = stringBundle.getString("AGIP_Time");
    private static final String TIME_OFFSET_STR = stringBundle.getString("AGIP_TimeOffset");
    public static final String LIST_STR = stringBundle.getString("AGIP_List");
    private static final String BOOLEAN_STR = "True/False";

    /**
     * The display names of the data types, in DataType order.
     */
    public static final String[] DATA_TYPE_NAMES = { TEXT_STR, INTEGER_STR, DOUBLE_STR, TIME_OF_DAY_STR,
            TIME_OFFSET_STR, LIST_STR, BOOLEAN_STR };

    /** the prefix of a parameter reference */
    private static final String REFERENCE_PREFIX = AGModel.MACRO_PREFIX;

    /** the longest parameter name */
    private static final int MAX_NAME_LENGTH = 25;

    private String name;
    private DataType dataType = DataType.TEXT;
    private String defaultValue;
    private ArrayList<String> choices;
    private ArrayList<Boolean> selections;
    private ArrayList<String> textConstants;

    public AGInputParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * @return the choices of a list parameter, or null
     */
    public ArrayList<String> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<String> choices) {
        this.choices = choices;
    }

    /**
     * @return for each choice whether it is offered, or null when all are
     */
    public ArrayList<Boolean> getSelections() {
        return selections;
    }

    public void setSelections(ArrayList<Boolean> selections) {
        this.selections = selections;
    }

    /**
     * @return the choices that were typed in as text (never null)
     */
    public ArrayList<String> getTextConstants() {
        if (textConstants == null) {
            textConstants = new ArrayList<String>();
        }
        return textConstants;
    }

    public void setTextConstants(ArrayList<String> textConstants) {
        this.textConstants = textConstants;
    }

    /**
     * Adds an offered choice.
     */
    public void addChoice(String choice) {
        if (choices == null) {
            choices = new ArrayList<String>();
        }
        if (selections == null) {
            selections = new ArrayList<Boolean>();
        }
        // keep both lists the same length
        while (selections.size() < choices.size()) {
            selections.add(Boolean.TRUE);
        }
        choices.add(choice);
        selections.add(Boolean.TRUE);
    }

    // ------------------------------------------------------------------ static helpers

    /**
     * @return the display name of the data type
     */
    public static String getNameFromType(DataType dataType) {
        if (dataType == null) {
            return TEXT_STR;
        }
        return DATA_TYPE_NAMES[dataType.ordinal()];
    }

    /**
     * @return the data type with the given display name (or enum name), or null
     */
    public static DataType getTypeFromName(String name) {
        if (name == null) {
            return null;
        }
        for (DataType type : DataType.values()) {
            if (DATA_TYPE_NAMES[type.ordinal()].equals(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return whether the text refers to an input parameter: "$" followed by a name, other than
     *         the order symbol macro "$SYM"
     */
    public static boolean isInputParameterReference(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return trimmed.length() > REFERENCE_PREFIX.length() && trimmed.startsWith(REFERENCE_PREFIX)
                && !AGModel.ORDER_SYMBOL_MACRO.equals(trimmed);
    }

    /**
     * @return the reference for the parameter name ("$" + name); a name that already is a
     *         reference is returned unchanged
     */
    public static String getInputParameterReference(String name) {
        if (name == null) {
            return null;
        }
        return name.startsWith(REFERENCE_PREFIX) ? name : REFERENCE_PREFIX + name;
    }

    /**
     * @return the parameter name of a reference (without "$"); other text is returned unchanged
     */
    public static String getInputParameterName(String reference) {
        if (reference != null && reference.startsWith(REFERENCE_PREFIX)) {
            return reference.substring(REFERENCE_PREFIX.length());
        }
        return reference;
    }

    /**
     * Normalizes a parameter name the way the name fields do: trimmed, upper case, spaces as
     * underscores.
     *
     * @throws IllegalArgumentException when the name is empty, too long or holds characters other
     *         than letters, digits, '_' and '-'
     */
    public static String getValidName(String name) {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("the name is empty");
        }
        String validName = getInputParameterName(name.trim()).toUpperCase().replace(' ', '_');
        if (validName.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException("the name is longer than " + MAX_NAME_LENGTH + " characters");
        }
        for (int i = 0; i < validName.length(); i++) {
            char c = validName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                throw new IllegalArgumentException("'" + c + "' is not allowed in a name");
            }
        }
        if (AGModel.ORDER_SYMBOL_MACRO.equals(REFERENCE_PREFIX + validName)) {
            throw new IllegalArgumentException(validName + " is reserved");
        }
        return validName;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        int result = 31 + (name == null ? 0 : name.hashCode());
        result = 31 * result + (dataType == null ? 0 : dataType.hashCode());
        result = 31 * result + (defaultValue == null ? 0 : defaultValue.hashCode());
        result = 31 * result + (choices == null ? 0 : choices.hashCode());
        result = 31 * result + (selections == null ? 0 : selections.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AGInputParameter)) {
            return false;
        }
        AGInputParameter other = (AGInputParameter) obj;
        return (name == null ? other.name == null : name.equals(other.name)) && dataType == other.dataType
                && (defaultValue == null ? other.defaultValue == null : defaultValue.equals(other.defaultValue))
                && (choices == null ? other.choices == null : choices.equals(other.choices))
                && (selections == null ? other.selections == null : selections.equals(other.selections));
    }
}
