/*
 * Symbol attribute that carries an OptionData value and forwards each comparison method to that
 * value's compareTo. Its static checkOptionDataReady decides whether a symbol's option data,
 * stored under attribute id 3868, can be used. Data that is not disposed counts as ready. When a
 * disposed OptionData created by a chain is found, it is removed from the symbol, orphan option
 * data is requested from the master user's portfolio, and the symbol is checked again for complete
 * data that is not from a chain.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;
import com.rentazo.util.UserContext;

public class OptionDataAD extends SymbolAttributeData implements Cloneable {

    protected OptionData value;

    public OptionDataAD() {
        super();
    }

    public OptionDataAD(int inID) {
        super(inID);
    }

    public OptionDataAD(SymbolData parent, int inID) {
        super(parent, inID);
    }

    /**
     * A CloneNotSupportedException is swallowed, and null is returned in that case.
     */
    public Object clone() {
        OptionDataAD cloneAD = null;
        try {
            cloneAD = (OptionDataAD) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return cloneAD;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(OptionData optionData) {
        this.value = optionData;
    }

    /**
     * No separate previous value is kept, so this returns the current value.
     */
    public Object getPreviousValue() {
        return value;
    }

    /**
     * These comparisons call value.compareTo directly, so they need a non-null value.
     */
    public boolean isLessThan(Comparable inSortable) {
        int compareValue = value.compareTo(inSortable);
        return (compareValue < 0);
    }

    public boolean isGreaterThan(Comparable inSortable) {
        int compareValue = value.compareTo(inSortable);
        return (compareValue > 0);
    }

    public boolean isLessThanOrEqualTo(Comparable inSortable) {
        int compareValue = value.compareTo(inSortable);
        return (compareValue <= 0);
    }

    public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
        int compareValue = value.compareTo(inSortable);
        return (compareValue >= 0);
    }

    public boolean isEqualTo(Comparable inSortable) {
        int compareValue = value.compareTo(inSortable);
        return (compareValue == 0);
    }

    /**
     * For Comparable
     */
    public int compareTo(Object o) {
         return value.compareTo(o);
    }

    /**
     * OptionData attached to an option chain is left untouched; only data with no chain is cleaned
     * up here.
     */
    public void cleanup() {
        if (value != null) {
            if (value.getOptionChain() == null) {
                value.cleanup();
            }
        }
    }

    public String toString(UserContext userContext) {
        return toString();
    }


    // checks whether the Symbol has OptionData ready;
    // a disposed OptionData created by a chain is replaced by orphan OptionData.
    public static boolean checkOptionDataReady(SymbolData symbolData) {
        if (symbolData == null) {
            return false;
        }
        // Holding the symbol's lock makes the check, the removal and the orphan request one step
        // with respect to other code that locks the same symbol.
        synchronized (symbolData) {
            OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionsAD == null) {
                return false;
            }

            OptionData optionData = (OptionData) optionsAD.getValue();
            if (optionData == null ) {
                return false;
            } else if (!optionData.isDisposed()) {
                return true;    // optionData is ready
            } else if (!optionData.isCreatedByChain()) {
                return false;
            }

            // The disposed chain OptionData is dropped so it can be garbage collected,
            // and orphan OptionData is requested in its place.
            symbolData.removeAttribute(3868);
            UserData.getMasterUser().getPortfolio().getOrphanOptionDataRefresh(symbolData);     // must be in synch(symbolData)
        }
        StringOut.println("BBBCCC getting Orphan OptionData after disposed for: " + symbolData);

        // Reads the attribute again outside the lock: if the orphan request has already stored
        // complete, undisposed data not from a chain, this returns true, otherwise false.
        OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (optionsAD == null) {
            return false;
        }
        OptionData optionData = (OptionData) optionsAD.getValue();
        if (optionData == null) {
            return false;
        } else if (optionData.isDisposed() || optionData.isCreatedByChain() || !optionData.isComplete()) {
            return false;
        } else {
            StringOut.println("BBBCCC got Orphan OptionData immediately for: " + symbolData);
            return true;
        }
    }
}
