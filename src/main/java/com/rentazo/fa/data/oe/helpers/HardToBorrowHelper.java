/*
 * Decides whether shorting a symbol counts as hard to borrow for an account. When neither
 * customer-defined list field (hard to borrow or easy to borrow) is registered in FieldIDList, the
 * master OEHardToBorrowList decides; otherwise the customer lists decide. Only on the master-list
 * path, when the symbol was not flagged and AGShortableQuantityHelper's feature is enabled, does
 * the shortable-quantity check get the last word. The boolean and int variants of
 * isHardToBorrowSymbol follow the same path, the int one reporting a status code, and
 * isHardToBorrow(OrderMessage...) folds those codes back to a boolean.
 */
package com.rentazo.fa.data.oe.helpers;

import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEHardToBorrowList;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.util.StringOut;

public class HardToBorrowHelper {
    /**
     * Status codes returned by the int isHardToBorrowSymbol; callers compare against these names,
     * so the values only need to stay distinct.
     */
    public final static int IS_HARD_TO_BORROW = 0;
    public final static int DUMMY_NEEDED = 1;
    public final static int DUMMY_NOT_NEEDED = 2;

    /**
     * Holds static methods only; throwing here also stops instantiation through reflection.
     */
    private HardToBorrowHelper() {
        throw new AssertionError();
    }

    /*
       Checks the symbol against the hard to borrow lists for the order's account.
       Returns true if the symbol is hard to borrow or a dummy is needed,
       false otherwise or if the order has no account.
    */
    public static boolean isHardToBorrow(OrderMessage orderMessage, SymbolData equitySymbol, long shortingQuantity) {
        // The account is optional: an order with no account maps to false through orElse without
        // touching any list.
        return OEMessageAccount.from(orderMessage).map(accountMessage -> {
            final CustomerFieldCompanyID customerId = new CustomerFieldCompanyID(accountMessage);
            int isHardToBorrow = HardToBorrowHelper.isHardToBorrowSymbol(accountMessage, shortingQuantity, equitySymbol, true, customerId);
            // Both IS_HARD_TO_BORROW and DUMMY_NEEDED count as hard to borrow; DUMMY_NOT_NEEDED
            // and any other code give false.
            switch (isHardToBorrow) {
                case HardToBorrowHelper.IS_HARD_TO_BORROW:
                    return true;
                case HardToBorrowHelper.DUMMY_NEEDED:
                    return true;
                default:
                    return false;
            }
        }).orElse(false);
    }

    /**
     * Boolean form of the decision, with extra log lines for each outcome; companyName is passed
     * through to the customer list lookups.
     */
    public static boolean isHardToBorrowSymbol(OEMessageAccount accountMessage, long shortingAmount, SymbolData symbolData, CustomerFieldCompanyID companyName) {
        boolean isHardToBorrow = true;
        boolean customerFieldETB = false;
        CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30055, 4);
        CustomerFieldID easyToBorrowField = (CustomerFieldID) FieldIDList.get(30058, 4);
        // The customer path is taken if either field exists, so defining only an easy-to-borrow
        // list is enough to bypass the master list.
        if ((hardToBorrowField == null) && (easyToBorrowField == null)) {
            StringOut.println("No customer defined hard to borrow list found - checking OE hard to borrow list. ");
            isHardToBorrow = isHardToBorrowOEFieldSymbol(symbolData, accountMessage);
            if (isHardToBorrow) {
                StringBuilder builder = new StringBuilder();
                if (symbolData != null) {
                    builder.append(symbolData.getRentazoSymbol());
                }
                builder.append(" is hard to borrow : OE hard to borrow list. ");
                builder.append(" Shorting amount: " + shortingAmount);
                StringOut.println(builder.toString());
            } else {
                StringBuilder builder = new StringBuilder();
                if (symbolData != null) {
                    builder.append(symbolData.getRentazoSymbol());
                }
                builder.append(" is not hard to borrow : Not in OE hard to borrow list. ");
                StringOut.println(builder.toString());
            }

        } else {
            StringOut.println("Customer defined hard to borrow list found - processing customer defined lists. ");
            // Marks that customer lists decided, which keeps the shortable-quantity check below
            // from overriding them.
            customerFieldETB = true;
            isHardToBorrow = isHardToBorrowCustomerFieldSymbol(symbolData, companyName);
            if (isHardToBorrow) {
                StringBuilder builder = new StringBuilder();
                if (symbolData != null) {
                    builder.append(symbolData.getRentazoSymbol());
                }
                builder.append(" is hard to borrow : Customer field list. ");
                builder.append(" Company Name: " + companyName);
                builder.append(", Shorting amount: " + shortingAmount);
                StringOut.println(builder.toString());
            } else {
                StringOut.println("   Not hard to borrow based on customer defined lists.");
            }
        }
        // Runs only when nothing has flagged the symbol yet and the customer lists were absent;
        // its answer replaces the current result.
        if (!isHardToBorrow && AGShortableQuantityHelper.isFeatureEnabled() && !customerFieldETB) {
            isHardToBorrow = AGShortableQuantityHelper.isHardToBorrow(accountMessage, shortingAmount, symbolData);
            if (!isHardToBorrow) {
                StringBuilder builder = new StringBuilder();
                builder.append("Checking AGShortableQuantity : Not hard to borrow");
                StringOut.println(builder.toString());
            }
        }
        return isHardToBorrow;
    }

    /**
     * Int form of the decision: starts from IS_HARD_TO_BORROW and downgrades to DUMMY_NOT_NEEDED
     * when the chosen list does not flag the symbol. Example: no customer fields, master list says
     * not hard to borrow, so DUMMY_NOT_NEEDED; if the shortable-quantity feature is on and reports
     * hard to borrow for the shorting amount, the code is raised back to IS_HARD_TO_BORROW.
     */
    public static int isHardToBorrowSymbol(OEMessageAccount accountMessage, long shortingAmount, SymbolData symbolData, boolean checkDummyNeeded, CustomerFieldCompanyID companyName) {
        int returnVal = IS_HARD_TO_BORROW;
        boolean isHardToBorrow = true;
        boolean customerFieldETB = false;
        CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30055, 4);
        CustomerFieldID easyToBorrowField = (CustomerFieldID) FieldIDList.get(30058, 4);
        if ((hardToBorrowField == null) && (easyToBorrowField == null)) {
            isHardToBorrow = isHardToBorrowOEFieldSymbol(symbolData, accountMessage);
            if (!isHardToBorrow) {
                returnVal = DUMMY_NOT_NEEDED;
            } else {
                StringBuilder builder = new StringBuilder();
                if (symbolData != null) {
                    builder.append(symbolData.getRentazoSymbol());
                }
                builder.append(" is hard to borrow : OE hard to borrow list. ");
                builder.append(" Shorting amount: ").append(shortingAmount);
                StringOut.println(builder.toString());
            }
        } else {
            customerFieldETB = true;
            isHardToBorrow = isHardToBorrowCustomerFieldSymbol(symbolData, companyName);
            if (!isHardToBorrow) {
                if (customerFieldETB) {
                    returnVal = DUMMY_NOT_NEEDED;
                } else {
                    returnVal = DUMMY_NEEDED;
                }
            } else {
                StringBuilder builder = new StringBuilder();
                if (symbolData != null) {
                    builder.append(symbolData.getRentazoSymbol());
                }
                builder.append(" is hard to borrow : Customer field list.");
                builder.append(" Company Name: ").append(companyName);
                builder.append(", Shorting amount: ").append(shortingAmount);
                StringOut.println(builder.toString());
            }
        }
        // Same guard as the boolean form; only a positive answer changes the code, a negative one
        // leaves DUMMY_NOT_NEEDED in place.
        if (!isHardToBorrow && AGShortableQuantityHelper.isFeatureEnabled() && !customerFieldETB) {
            isHardToBorrow = AGShortableQuantityHelper.isHardToBorrow(accountMessage, shortingAmount, symbolData);
            if (isHardToBorrow) {
                returnVal = IS_HARD_TO_BORROW;
            }
        }
        return returnVal;
    }

    /**
     * Delegates to the shared master list, which takes the account as well as the symbol.
     */
    public static boolean isHardToBorrowOEFieldSymbol(SymbolData symbolData, OEMessageAccount accountMessage) {
        OEHardToBorrowList oeHardToBorrowList = OEHardToBorrowList.getMasterList();
        return oeHardToBorrowList.isHardToBorrow(symbolData, accountMessage);
    }

    /**
     * Same as the three-argument form with field messages shown.
     */
    public static boolean isHardToBorrowCustomerFieldSymbol(SymbolData symbolData, CustomerFieldCompanyID companyName) {
        return isHardToBorrowCustomerFieldSymbol(symbolData, companyName, true);
    }

    /**
     * The hard-to-borrow list is checked first and wins if it contains the symbol; only otherwise
     * is the easy-to-borrow list consulted, where absence means hard to borrow. Example: no
     * hard-to-borrow field, easy-to-borrow field present, symbol not in it, so true. With neither
     * field defined, or a null symbol, the result is false.
     */
    public static boolean isHardToBorrowCustomerFieldSymbol(SymbolData symbolData, CustomerFieldCompanyID companyName, boolean showFieldsMessage) {
        boolean hardToBorrowSymbol = false;
        CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30055, 4);
        if ((hardToBorrowField != null) && (symbolData != null)) {
            hardToBorrowSymbol = hardToBorrowField.isInSymbolList(symbolData, companyName, showFieldsMessage);
            if (showFieldsMessage) {
                if (hardToBorrowSymbol) {
                    StringOut.println("Customer HTB field list found : symbol is on the hard to borrow list -> therefore initially HTB");
                } else {
                    StringOut.println("Customer HTB field list found : symbol is 'not' on the hard to borrow list");
                }
            }
        }
        if (!hardToBorrowSymbol) {
            CustomerFieldID easyToBorrowField = (CustomerFieldID) FieldIDList.get(30058, 4);
            if ((easyToBorrowField != null) && (symbolData != null)) {
                hardToBorrowSymbol = !easyToBorrowField.isInSymbolList(symbolData, companyName, showFieldsMessage);
                if (showFieldsMessage) {
                    if (hardToBorrowSymbol) {
                        StringOut.println("Customer ETB field list found : symbol is 'not' on the easy to borrow list -> therefore HTB");
                    } else {
                        StringOut.println("Customer ETB field list found : symbol is on the easy to borrow list -> therefore not HTB");
                    }
                }
            }

        }
        return hardToBorrowSymbol;
    }

    /**
     * Membership test against the easy-to-borrow list alone; false when that field is not
     * registered or the symbol is null.
     */
    public static boolean isEasyToBorrowCustomerFieldSymbol(SymbolData symbolData, CustomerFieldCompanyID companyName) {
        boolean easyToBorrowSymbol = false;
        CustomerFieldID easyToBorrowField = (CustomerFieldID) FieldIDList.get(30058, 4);
        if ((easyToBorrowField != null) && (symbolData != null)) {
            easyToBorrowSymbol = easyToBorrowField.isInSymbolList(symbolData, companyName, true);
        }
        return easyToBorrowSymbol;
    }

}
