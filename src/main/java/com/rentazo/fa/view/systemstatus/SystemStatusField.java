/*
 * Table cell value for the system status view: the displayed text, a separate sort key and a
 * background colour, which defaults to white. Comparison uses the sort key without regard to case,
 * then the displayed text on ties. A null sort key orders before any non-null key. compareTo
 * builds its result from isEqualTo and isGreaterThan, and getSortValueInt reads the sort key as a
 * number with a fallback.
 */
package com.rentazo.fa.view.systemstatus;

import java.awt.Color;

/**
 * Table field holding a displayed value, a value used for sorting and a background colour.
 */
public class SystemStatusField implements Comparable {

    protected String value;
    protected Color bgColor;
    protected String sortValue;

    /**
     * Constructor.
     * 
     * @param inValue The value displayed in the table.
     */
    public SystemStatusField(final String inValue) {
        // The displayed text doubles as the sort key.
        this(inValue, inValue);
    }

    /**
     * Constructor.
     * 
     * @param inValue The value displayed in the table.
     * @param inSortValue The value used during table sorting.
     */
    public SystemStatusField(final String inValue, final String inSortValue) {
        this.value = inValue;
        this.sortValue = inSortValue;
        this.bgColor = Color.WHITE;
    }

    /**
     * True when this sort key is lower than the other's, or equal with lower display text,
     * ignoring case. An argument that is not a SystemStatusField counts as having a null key.
     */
    public boolean isLessThan(Comparable inSortable) {
        String s2 = null;
        String ss2 = null;

        if (inSortable instanceof SystemStatusField) {
            s2 = ((SystemStatusField) inSortable).sortValue;
            ss2 = ((SystemStatusField) inSortable).value;
        }
        if (this.sortValue != null) {
            if (s2 != null) {
                int result = this.sortValue.compareToIgnoreCase(s2);
                if (result < 0) {
                    return true;
                } else if (result == 0) {
                    // Reached on equal keys. This field's display text must be non-null here,
                    // because compareToIgnoreCase is called on it.
                    int secondarySortResult = this.value.compareToIgnoreCase(ss2);
                    if (secondarySortResult < 0) {
                        return true;
                    }
                }
            }
        } else if (s2 != null) {
            // A null key is less than any non-null key. When both keys are null, the result is
            // false.
            return true;
        }
        return false;
    }

    public boolean isGreaterThan(Comparable inSortable) {
        // Defined as the negation of isLessThanOrEqualTo, so both methods share the same null and
        // tie rules.
        return !isLessThanOrEqualTo(inSortable);
    }

    public boolean isLessThanOrEqualTo(Comparable inSortable) {
        String s2 = null;
        String ss2 = null;

        if (inSortable instanceof SystemStatusField) {
            s2 = ((SystemStatusField) inSortable).sortValue;
            ss2 = ((SystemStatusField) inSortable).value;
        }
        if (this.sortValue != null) {
            if (s2 != null) {
                int result = this.sortValue.compareToIgnoreCase(s2);

                if (result <= 0) {
                    if (result == 0) {
                        int secondarySortResult = this.value.compareToIgnoreCase(ss2);
                        if (secondarySortResult > 0) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // A non-null key is never less than or equal to a null key.
                return false;
            }
        } else if (s2 != null) {
            return true;
        }
        // Both keys null counts as equal, whatever the display texts are.
        return true;
    }

    public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
        // The negation of isLessThan, so two null keys are greater than or equal to each other.
        return !isLessThan(inSortable);
    }

    public boolean isEqualTo(Comparable inSortable) {
        String s2 = null;
        String ss2 = null;

        if (inSortable instanceof SystemStatusField) {
            s2 = ((SystemStatusField) inSortable).sortValue;
            ss2 = ((SystemStatusField) inSortable).value;
        }
        if (this.sortValue != null) {
            if (s2 != null) {
                // Needs both the key and the display text to match, ignoring case. The display
                // text is not compared when both keys are null.
                return this.sortValue.equalsIgnoreCase(s2) && this.value.equalsIgnoreCase(ss2);
            }
            return false;
        } else if (s2 != null) {
            return false;
        }
        return true;
    }

    public String toString() {
        return this.value;
    }

    public Color getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(Color inColor) {
        this.bgColor = inColor;
    }

    /**
     * Returns the sortValue.
     * 
     * @return String
     */
    public String getSortValue() {
        return this.sortValue;
    }

    /**
     * Sets the sortValue.
     * 
     * @param inSortValue The sortValue to set
     */
    public void setSortValue(String inSortValue) {
        this.sortValue = inSortValue;
    }

    /**
     * Returns 0 for the same object (equals is inherited from Object) or for isEqualTo, 1 when
     * isGreaterThan holds, and -1 otherwise. For example, value "b" against value "a" with keys
     * both "2" gives 1. Any argument that is not a SystemStatusField gives 0.
     */
    public int compareTo(Object o) {
        int Val = 0;

        if (o instanceof SystemStatusField) {
            SystemStatusField field = (SystemStatusField) o;

            if (this.equals(field) || isEqualTo(field)) {
                Val = 0;
            } else if (isGreaterThan(field)) {
                Val = 1;
            } else {
                Val = -1;
            }
        }

        return Val;
    }

    /**
     * Reads the sort key as a decimal integer, for example "7" gives 7. A null key or one that
     * Integer.parseInt rejects, such as "high", gives 10.
     */
    public int getSortValueInt() {
        int retval = 10;

        if (this.sortValue != null) {
            try {
                retval = Integer.parseInt(this.sortValue);
            } catch (NumberFormatException e) {

            }
        }
        return retval;
    }
}
