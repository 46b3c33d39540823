package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Optional;

/**
 * Resolves account names and account messages for an order, by number or by name, against the
 * server's account collection.
 */
public class AccountCalculator extends AbstractCalculator {

    /**
     * Shared sentinel that findAccount returns instead of null. Callers detect it by identity, as
     * AdjustPLCalculator does.
     */
    static final OEMessageAccount EMPTY_ACCOUNT = createEmptyOEMessageAccount();

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        // Gives MULTIPLE, the account name, or the name found by account number, in that order. If
        // none of these exists, the value is null.
        final Optional<String> accountName = calculateAccountNameByANumber(calculatorProvider);
        return accountName.isPresent() ? CalculatorValues.stringValue(fid, accountName.get()) : CalculatorValues.nullValue(fid);
    }

    /**
     * Never returns null. It returns EMPTY_ACCOUNT when not authenticated, when there is no
     * collection, when the order has neither account field, or when the lookup misses.
     */
    public static OEMessageAccount findAccount(final OrderMessage message) {
        if (!OEServerConnection.isAuthenticated()) {
            return EMPTY_ACCOUNT;
        }

        final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        if (accountCollection == null) {
            return EMPTY_ACCOUNT;
        }
        OEMessageAccount account = null;
        // prefer the account number, fall back to the account name
        OEField accountField = message.getOEField(OEFieldIDs.iOE_ANUMBER);
        // The name is tried only when the number field is absent. A number that is present but
        // matches no account does not fall back to the name.
        if (accountField != null) {
            //lookup account from collection
            account = accountCollection.getAccount(((OEFieldLong) accountField).getInteger());
        }
        else {
            accountField = message.getOEField(OEFieldIDs.szOE_ACCOUNT);
            if (accountField != null) {
                account = accountCollection.getAccountByName(((OEFieldString) accountField).getString());
            }
        }
        return (account != null) ? account : EMPTY_ACCOUNT;
    }

    public static Optional<String> calculateAccountNameByANumber(final CalculatorProvider calcProvider) {
        final OrderMessage message = calcProvider.getOrderMessage();
        // More than one account-number field yields MULTIPLE before any name lookup is done.
        if (Iterables.size(findAllAccountNumbers(message)) > 1) {
            return Optional.of(StringCalculatorValue.MULTIPLE);
        }
        // An empty name counts as absent, so the number lookup runs. With no number field, account
        // 0 is looked up.
        Optional<String> accountName = accountName(message);
        if (!accountName.isPresent()) {
            accountName = accountNumberToShortName(accountNumber(message));
        }

        return accountName;
    }

    /**
     * Returns the shared value of all account-name fields, compared case-insensitively. The first
     * spelling is kept: "abc" then "ABC" gives "abc". Any mismatch gives MULTIPLE, and no fields
     * gives "".
     */
    public static String calculateAccountName(final OrderMessage message) {
        String accountName = null;
        Iterable<OEField> accountNameFields = findAllAccountNames(message);
        for (OEField accountNameField : accountNameFields) {
            if (accountName == null) {
                accountName = accountNameField.toString();
            }
            else {
                if (!accountName.equalsIgnoreCase(accountNameField.toString())) {
                    return StringCalculatorValue.MULTIPLE;
                }
            }
        }
        return accountName != null ? accountName : "";
    }

    /**
     * A missing collection, a missing account, or an exception while reading the name all give
     * empty.
     */
    static Optional<String> accountNumberToShortName(final int accountNumber) {
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            OEMessageAccount account = collection.getAccount(accountNumber);
            if (account != null) {
                try {
                    final String shortName = account.getAccountName();
                    return Optional.ofNullable(shortName);
                }
                catch (final Exception ignored) {
                }
            }
        }
        return Optional.empty();
    }

    public static int accountNumber(final OrderMessage message) {
        final OEFieldLong aNumberField = message.getOEFieldLong(OEFieldIDs.iOE_ANUMBER);
        if (aNumberField != null) {
            return aNumberField.getInteger();
        }
        // 0 stands for "no number field". accountMessageByNumberField treats any number of 0 or
        // below as absent.
        return 0;
    }

    public static Optional<String> accountName(final OrderMessage message) {
        return Optional.ofNullable(Strings.emptyToNull(message.getStringValue(OEFieldIDs.szOE_ACCOUNT)));
    }

    /**
     * This method will first attempt to use the specified account name to look up account information. However, if account name is not specified, account number
     * will be used instead.
     *
     * @param message order provider
     * @return order's account message
     */
    public static OEMessageAccount accountMessageByNameOrNumber(final OrderMessage message) {
        // use account name, whenever possible
        OEMessageAccount msgAccount = accountMessageByNameField(message);
        // Null covers both "no name" and "name matches no account", so in either case the number
        // lookup follows.
        if (msgAccount == null) {
            // no account name specified, lookup using account number
            msgAccount = accountMessageByNumberField(message);
        }
        return msgAccount;
    }

    /**
     * This method will first attempt to use the specified account number to look up account information. However, if account number is not specified, account name
     * will be used instead.
     *
     * @param message order provider
     * @return order's account message
     */
    public static OEMessageAccount accountMessageByNumberOrName(final OrderMessage message) {
        // use account number, whenever possible
        OEMessageAccount msgAccount = accountMessageByNumberField(message);
        // Null covers both "no number" and "number matches no account", so in either case the name
        // lookup follows.
        if (msgAccount == null) {
            // no account number specified, lookup using account name
            msgAccount = accountMessageByNameField(message);
        }
        return msgAccount;
    }

    /**
     * This method will first attempt to use the specified account number to look up account information. However, if account number is not specified, account name
     * will be used instead.
     *
     * @param message
     * @return account number
     */
    public static int accountNumberByNumberOrName(final OEMessage message) {
        // Stays 0 when no account resolves or when reading its number throws.
        int accountNumber = 0;
        final OEMessageAccount msgAccount = accountMessageByNumberOrName(message);
        if (msgAccount != null) {
            try {
                accountNumber = msgAccount.getAccountNumber();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return accountNumber;
    }

    /**
     * @param message order provider
     * @return order's account message
     */
    public static OEMessageAccount accountMessageByNumberField(final OrderMessage message) {
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            final int accountNumber = accountNumber(message);
            // Non-positive numbers, including the 0 returned for a missing field, skip the lookup
            // and give null.
            if (accountNumber > 0) {
                return collection.getAccount(accountNumber);
            }
        }
        return null;
    }

    /**
     * @param message order provider
     * @return order's account message
     */
    public static OEMessageAccount accountMessageByNameField(final OrderMessage message) {
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            final Optional<String> accountName = accountName(message);
            // An empty name counts as absent here as well.
            if (accountName.isPresent()) {
                return collection.getAccountByName(accountName.get());
            }
        }
        return null;
    }

    /**
     * @param accountNumber
     * @return account message by account number
     */
    public static OEMessageAccount accountMessageByNumber(final int accountNumber) {
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            return collection.getAccount(accountNumber);
        }
        return null;
    }

    /**
     * @param accountName
     * @return account message by account name
     */
    public static OEMessageAccount accountMessageByName(final String accountName) {
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            return collection.getAccountByName(accountName);
        }
        return null;
    }

    /**
     * @param message
     * @return the iOE_ANUMBER fields
     */
    public static Iterable<OEField> findAllAccountNumbers(final OrderMessage message) {
        return message.getOEFields(OEFieldIDs.iOE_ANUMBER);
    }

    /**
     * @param message
     * @return the szOE_ACCOUNT fields
     */
    public static Iterable<OEField> findAllAccountNames(final OrderMessage message) {
        return message.getOEFields(OEFieldIDs.szOE_ACCOUNT);
    }

    /**
     * Returns a collection containing all AUMS that the given account message subscribes to.
     *
     * @param message
     * @return subscribed account message for given account
     */
    public static Iterable<OEField> findAllSubscribedAccounts(final OrderMessage message) {
        // subscribed account for this account
        return message.getOEFields(OEFieldIDs.iOE_AUM_ACCOUNT);
    }

    /**
     * Builds the account from a new message, not from the order's fields. A type of 1 is added
     * only when the order has no account-type field. Any exception gives a bare OEMessageAccount.
     */
    public static OEMessageAccount createOEMessageAccount(final OrderMessage message) {
        try {
            final OEMessage sourceMessage = OEMessageFactory.createOEMessage();
            final OEField aTypeField = message.getOEField(OEFieldIDs.iOE_ATYPE);
            if (aTypeField == null) {
                final OEFieldAccountType accountTypeField = new OEFieldAccountType(1);
                sourceMessage.addField(accountTypeField);
            }
            return new OEMessageAccount(sourceMessage);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return new OEMessageAccount();
    }

    /**
     * The sentinel holds a single long field with id 60 and value 0.
     */
    private static OEMessageAccount createEmptyOEMessageAccount() {
        OEMessageAccount messageAccount = new OEMessageAccount();
        messageAccount.addOEField(new OEFieldLong(60, 0));
        return messageAccount;
    }
}
