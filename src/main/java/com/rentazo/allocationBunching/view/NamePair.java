/*
 * Holds a name's list of account numbers together with its fee settings. The list starts with the
 * number given to the constructor. addAccountNumber appends only numbers not yet present, and
 * removeAccountNumber reports when the list becomes empty; hasAccount also depends on
 * findAccountIndex's linear search. The cents, flat fee and misc settings each pair a use flag
 * with a minimum and a default, plus separate minimum and maximum totals, all kept as plain fields
 * with getters and setters.
 */
package com.rentazo.allocationBunching.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Long and short name pair with its account numbers and fee settings.
 */
public class NamePair
{
    private String sName; // short name
    private String lName; // long name

    /**
     * Account numbers in insertion order, starting with the constructor's one; protected, so
     * subclasses and code in this package can reach the list directly.
     */
    protected List<Integer> accountNumbers = new ArrayList<Integer>();

    /**
     * The fee settings form three groups, each with a use flag, a minimum and a default; until
     * set, the flags stay false and the values 0.0, as Java defaults them.
     */
    private boolean bUseCents;
    private double dCentsMin;
    private double dCentsDefault;
    private boolean bUseFlatFee;
    private double dFlatFeeMin;
    private double dFlatFeeDefault;
    private boolean bUseMisc;
    private double dMiscMin;
    private double dMiscDefault;

    private int defaultAccountType;
    private boolean defaultAccount;
    private boolean discretionaryFlag;
    private boolean solicitedType;

    /**
     * Minimum and maximum totals for the same three groups, also 0.0 until set.
     */
    private double centsMinimumTotal;
    private double centsMaximumTotal;
    private double flatFeeMinimumTotal;
    private double flatFeeMaximumTotal;
    private double miscMinimumTotal;
    private double miscMaximumTotal;

    public NamePair(int accountNum, String longN, String shortN)
    {
        // Adding at index size() appends, so this first number sits at index 0; the steps below
        // leave the flags false and the account type 2.
        accountNumbers.add(accountNumbers.size(), Integer.valueOf(accountNum));
        lName = longN;
        sName = shortN;
        defaultAccount = false;
        defaultAccountType = 2;
        solicitedType = false;
        discretionaryFlag = false;
    }

    public void addAccountNumber(int accountNum)
    {
        // Duplicates are skipped: with [5, 7], adding 7 leaves the list unchanged, while adding 9
        // gives [5, 7, 9].
        if (findAccountIndex(accountNum) == -1) {
            accountNumbers.add(accountNumbers.size(), Integer.valueOf(accountNum));
        }
    }

    public boolean removeAccountNumber(int accountNum)
    {
        int index = findAccountIndex(accountNum);
        if (index != -1) {
            accountNumbers.remove(index);
            // Returns true only when this removal empties the list: removing 5 from [5] gives
            // true, removing it from [5, 7] gives false, and removing an absent number also gives
            // false.
            if (accountNumbers.size() == 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasAccount(int accountNum)
    {
        if (this.findAccountIndex(accountNum) == -1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString()
    {
        String returnStr;
        // Falls back to the long name only when the short name is empty; sName must not be null,
        // or length() throws.
        if (sName.length() > 0) {
            returnStr = sName;
        } else {
            returnStr = lName;
        }
        return returnStr;
    }

    /**
     * Scans from the front and returns the index of the first match, or -1 if the number is
     * absent; addAccountNumber, removeAccountNumber and hasAccount all build on this result.
     */
    public int findAccountIndex(int accountNum)
    {
        int i, numItems;
        Integer accountInt;
        int index = -1;

        numItems = accountNumbers.size();
        for (i = 0; i < numItems; i++) {
            accountInt = accountNumbers.get(i);
            // Comparing intValue() compares the numbers themselves rather than the identity of the
            // Integer objects.
            if (accountInt.intValue() == accountNum) {
                index = i;
                break;
            }
        }

        return index;
    }

    public String getLongName()
    {
        return lName;
    }

    public void setLongName(String name)
    {
        lName = name;
    }

    public String getShortName()
    {
        return sName;
    }

    public void setShortName(String name)
    {
        sName = name;
    }

    public String getDisplayName()
    {
        String returnStr;
        // Unlike toString, an empty short name yields an empty string here instead of the long
        // name.
        if (sName.length() > 0) {
            returnStr = sName;
        } else {
            returnStr = "";
        }
        return returnStr;
    }

    public boolean isUseCents()
    {
        return bUseCents;
    }

    public void setUseCents(boolean use)
    {
        this.bUseCents = use;
    }

    public double getCentsMin()
    {
        return dCentsMin;
    }

    public void setCentsMin(double value)
    {
        this.dCentsMin = value;
    }

    public double getCentsDefault()
    {
        return dCentsDefault;
    }

    public void setCentsDefault(double value)
    {
        this.dCentsDefault = value;
    }

    public boolean isUseFlatFee()
    {
        return bUseFlatFee;
    }

    public void setUseFlatFee(boolean use)
    {
        this.bUseFlatFee = use;
    }

    public double getFlatFeeMin()
    {
        return dFlatFeeMin;
    }

    public void setFlatFeeMin(double value)
    {
        this.dFlatFeeMin = value;
    }

    public double getFlatFeeDefault()
    {
        return dFlatFeeDefault;
    }

    public void setFlatFeeDefault(double value)
    {
        this.dFlatFeeDefault = value;
    }

    public boolean isUseMisc()
    {
        return bUseMisc;
    }

    public void setUseMisc(boolean use)
    {
        this.bUseMisc = use;
    }

    public void setMiscMin(double value)
    {
        this.dMiscMin = value;
    }

    public double getMiscMin()
    {
        return dMiscMin;
    }

    public void setMiscDefault(double value)
    {
        this.dMiscDefault = value;
    }

    public double getMiscDefault()
    {
        return dMiscDefault;
    }

    public boolean isDefaultAccount()
    {
        return defaultAccount;
    }

    public void setDefaultAccount(boolean defaultAccount)
    {
        this.defaultAccount = defaultAccount;
    }

    public int getDefaultAccountType()
    {
        return defaultAccountType;
    }

    public void setDefaultAccountType(int defaultAccountType)
    {
        this.defaultAccountType = defaultAccountType;
    }

    public boolean getSolicitedType()
    {
        return solicitedType;
    }

    public void setSolicitedType(boolean type)
    {
        solicitedType = type;
    }

    public boolean getDiscretionaryType()
    {
        return discretionaryFlag;
    }

    public void setDiscretionaryType(boolean type)
    {
        discretionaryFlag = type;
    }

    public double getCentsMinimumTotal()
    {
        return centsMinimumTotal;
    }

    public void setCentsMinimumTotal(double value)
    {
        centsMinimumTotal = value;
    }

    public double getCentsMaximumTotal()
    {
        return centsMaximumTotal;
    }

    public void setCentsMaximumTotal(double value)
    {
        centsMaximumTotal = value;
    }

    public double getFlatFeeMinimumTotal()
    {
        return flatFeeMinimumTotal;
    }

    public void setFlatFeeMinimumTotal(double value)
    {
        flatFeeMinimumTotal = value;
    }

    public double getFlatFeeMaximumTotal()
    {
        return flatFeeMaximumTotal;
    }

    public void setFlatFeeMaximumTotal(double value)
    {
        flatFeeMaximumTotal = value;
    }

    public double getMiscMinimumTotal()
    {
        return miscMinimumTotal;
    }

    public void setMiscMinimumTotal(double value)
    {
        miscMinimumTotal = value;
    }

    public double getMiscMaximumTotal()
    {
        return miscMaximumTotal;
    }

    public void setMiscMaximumTotal(double value)
    {
        miscMaximumTotal = value;
    }

}
