/*
 * Holds a cell's display text, sort key and background colour, and orders cells case-insensitively
 * by sort key, using the display text when keys tie. A null sort key orders before any non-null
 * key. The greater-than checks are negations of the less-than checks, and compareTo folds
 * isEqualTo and isGreaterThan into -1, 0 or 1 for callers that need a single result.
 */
package com.rentazo.fa.view.systemstatus.symbolsubs;

import java.awt.Color;

/**
 * Comparable for Symbol Subscriptions Status View cells rather than simple Strings because they may need a custom background
 * color.
 */

public class SymbolSubsStatusField implements Comparable {
    protected String value;
    protected Color bgColor;
    /**
     * Primary sort key; it may differ from the displayed value and may be null.
     */
    protected String sortValue;

    /**
     * Uses the display text as its own sort key.
     */
    public SymbolSubsStatusField(String value) {
        this(value, value);
    }

    public SymbolSubsStatusField(String value, String sortValue) {
        this.value = value;
        this.sortValue = sortValue;
        // Every field starts with a white background until setBgColor changes it.
        bgColor = Color.WHITE;
    }

    /**
     * Strict less-than. Keys "abc" and "ABD" give true. Equal keys such as "x" and "X" fall back
     * to the values, so values "a" and "B" also give true. An argument that is not a field leaves
     * the other key and value null.
     */
    public boolean isLessThan(Comparable inSortable) {
        String s2 = null;
        String ss2 = null;
        if (inSortable instanceof SymbolSubsStatusField) {
            s2 = ((SymbolSubsStatusField) inSortable).sortValue;
            ss2 = ((SymbolSubsStatusField) inSortable).value;
        }

        if (sortValue != null) {
            if (s2 != null) {
                int result = sortValue.compareToIgnoreCase(s2);
                if (result < 0) {
                    return true;
                } else if (result == 0) {
                    int secondarySortResult = value.compareToIgnoreCase(ss2);
                    if (secondarySortResult < 0) {
                        return true;
                    }
                }
            }
        } else {
            // A null key is less than a non-null key but not less than another null key.
            if (s2 != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isGreaterThan(Comparable inSortable) {
        return !isLessThanOrEqualTo(inSortable);
    }

    /**
     * Mirrors isLessThan but counts full ties as true. With a null key on this side it is always
     * true, and a non-null key against a null one gives false.
     */
    public boolean isLessThanOrEqualTo(Comparable inSortable) {
        String s2 = null;
        String ss2 = null;
        if (inSortable instanceof SymbolSubsStatusField) {
            s2 = ((SymbolSubsStatusField) inSortable).sortValue;
            ss2 = ((SymbolSubsStatusField) inSortable).value;
        }

        if (sortValue != null) {
            if (s2 != null) {
                int result = sortValue.compareToIgnoreCase(s2);
                if (result <= 0) {
                    if (result == 0) {
                        int secondarySortResult = value.compareToIgnoreCase(ss2);
                        if (secondarySortResult > 0)
                            return false;
                    }
                    return true;

                }
            }
            return false;

        } else {
            if (s2 != null) {
                return true;
            }
        }

        return true;
    }

    public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
        return !isLessThan(inSortable);
    }

    /**
     * Two null keys count as equal whatever the values are; otherwise both keys and both values
     * must match, ignoring case.
     */
    public boolean isEqualTo(Comparable inSortable) {
        String s2 = null;
        String ss2 = null;
        if (inSortable instanceof SymbolSubsStatusField) {
            s2 = ((SymbolSubsStatusField) inSortable).sortValue;
            ss2 = ((SymbolSubsStatusField) inSortable).value;
        }

        if (sortValue != null) {
            if (s2 != null) {
                return sortValue.equalsIgnoreCase(s2) && value.equalsIgnoreCase(ss2);
            }
        } else {
            if (s2 == null)
                return true;
        }

        return false;
    }

    public String toString() {
        return value;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color color) {
        bgColor = color;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    /**
     * Returns 0 when isEqualTo(field) holds, otherwise 1 or -1 from isGreaterThan. Arguments that are
     * not fields compare as 0.
     */
    public int compareTo(Object o) {
        int Val = 0;
        if (o instanceof SymbolSubsStatusField) {
            SymbolSubsStatusField field = (SymbolSubsStatusField) o;
            if (isEqualTo(field))
                Val = 0;
            else if (isGreaterThan(field))
                return (Val = 1);
            else
                return (Val = -1);
        }
        return Val;
    }
}
