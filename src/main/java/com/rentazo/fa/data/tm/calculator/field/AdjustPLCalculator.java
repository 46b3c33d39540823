/*
 * Shows a per-account, per-symbol adjustment value for an order row. The symbol's attribute 3841
 * supplies the key, and the order's account supplies the account number; both are needed to find a
 * value in the server connection's adjustment collection. A null cell is shown whenever the
 * attribute, the account, the collection, the account's entry or the symbol's entry is missing, or
 * whenever the lookup throws.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEPLAdjustCollection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.PLAdjust;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Objects;
import java.util.Optional;

public class AdjustPLCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        final Object value = calculatorProvider.getSymbolData().getAttribute(3841);
        if (!(value instanceof StringAD)) {
            return CalculatorValues.nullValue(fid);
        }
        final OEMessageAccount account = AccountCalculator.findAccount(calculatorProvider.getOrderMessage());
        // findAccount returns the shared EMPTY_ACCOUNT instance when the user is not
        // authenticated, there is no collection, or no account matches. Comparing by identity
        // filters out that sentinel before its number is read.
        if (account == null || account == AccountCalculator.EMPTY_ACCOUNT) {
            return CalculatorValues.nullValue(fid);
        }
        final StringAD symbolAd = (StringAD) value;
        try {
            int accountNumber = account.getAccountNumber();
            Optional<Double> adjustValue = adjustValue(accountNumber, symbolAd);
            return adjustValue.isPresent() ? CalculatorValues.doubleValue(fid, adjustValue.get()) : CalculatorValues.nullValue(fid);
        }
        catch (Exception e) {
            return CalculatorValues.nullValue(fid);
        }
    }

    public Optional<Double> adjustValue(int accountNumber, StringAD symbolAd) {
        OEPLAdjustCollection adjustCollection = OEServerConnectionImpl.getAjustCollection();
        if (Objects.isNull(adjustCollection)) {
            return Optional.empty();
        }
        PLAdjust plAdjust = adjustCollection.get(accountNumber);
        if (Objects.isNull(plAdjust)) {
            return Optional.empty();
        }
        // Entries are keyed by the string form of the symbol attribute; a missing key gives a
        // null, which becomes an empty Optional.
        Double value = plAdjust.get(symbolAd.toString());
        return Optional.ofNullable(value);
    }
}
