/*
 * Resolves a short account name for each order row and shows it as a string value.
 * calculateAccountName tries several sources in turn and stops at the first that gives a non-empty
 * string: the field 145 string on the message, then the display name of the account found by its
 * field 60 number, then the display name of the account found by its field 24 name. Any message
 * with more than one field 60 entry becomes MULTIPLE before any lookup happens. Composite rows
 * reuse the single child's value or fall back to the inherited summary, which is chosen by the
 * field's calculation hint.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

public class AccountShortNameCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
        // Orders come first here, with targets as the fallback, which reverses the order used by
        // the inherited calculateCompositeValue. When hasOrders is false the targets are used even
        // if they are empty, and an empty set then goes on to getSummaryValue.
        final Iterable<? extends AbstractCalculatorProvider> entries =
                compositeProvider.hasOrders() ? compositeProvider.getOrders() : compositeProvider.getTargets();
        // optimization - if there is only one row, return its value
        if (Iterables.size(entries) == 1) {
            return calculateComponentValue(fid, entries.iterator().next());
        }
        else {
            // use the default summary value
            return getSummaryValue(fid, entries);
        }
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        return CalculatorValues.stringValue(fid, calculateAccountName(calculatorProvider));
    }

    public static String calculateAccountName(final CalculatorProvider calcProvider) {
        final OrderMessage message = calcProvider.getOrderMessage();
        // Field 60 entries are only counted, not compared, so two entries holding the same number
        // still produce MULTIPLE.
        if (findAllAccountNumbers(message).size() > 1) {
            return StringCalculatorValue.MULTIPLE;
        }
        String accountName = accountShortName(message);
        // The account collection is consulted only when field 145 is missing or empty, so a name
        // already on the message wins over any lookup.
        if (accountName.isEmpty()) {
            accountName = accountNumberToShortName(accountNumber(message));
        }
        if (accountName.isEmpty()) {
            // When field 24 is also missing, accountName returns an empty string and that empty
            // string is what gets passed to getAccountByName.
            String accountLongName = accountName(message);
            accountName = findShortNameFromLongName(accountLongName);
        }

        return accountName;
    }

    public static String findShortNameFromLongName(String accountLongName) {
        final OEAccountCollection oeAccountCollection = OEServerConnection.getAccountCollection();
        if (oeAccountCollection != null) {
            final OEMessageAccount accountMessage = oeAccountCollection.getAccountByName(accountLongName);
            if (accountMessage != null) {
                return accountMessage.getDisplayName();
            }
        }
        return "";
    }

    public static Collection<OEField> findAllAccountNumbers(final OrderMessage message) {
        // The fields are copied into an ImmutableList so that callers can use size(); a null
        // iterable from the message gives an empty list instead.
        final Iterable<OEField> accounts = message.findFieldsIterable(60);
        return accounts != null ? ImmutableList.copyOf(accounts) : ImmutableList.<OEField>of();
    }

    public static String accountName(final OrderMessage message) {
        final String account = message.getString(24);
        if (account != null) {
            return account;
        }
        return "";
    }

    public static String accountShortName(final OrderMessage message) {
        final String account = message.getString(145);
        if (account != null) {
            return account;
        }
        return "";
    }

    static String accountNumberToShortName(final int accountNumber) {
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            OEMessageAccount account = collection.getAccount(accountNumber);
            if (account != null) {
                // Any exception from getDisplayName is swallowed and handled like a missing
                // account, leaving calculateAccountName to try the next source.
                try {
                    return account.getDisplayName();
                }
                catch (final Exception ignored) {
                }
            }
        }
        return "";
    }

    /**
     * Gives 0 when field 60 is absent, so accountNumberToShortName then performs a lookup for
     * account 0.
     */
    public static int accountNumber(final OrderMessage message) {
        final OEFieldLong aNumberField = message.getLong(60);
        if (aNumberField != null)
            return aNumberField.getInteger();
        return 0;
    }
}
