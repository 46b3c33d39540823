/*
 * Holds an immutable map from account number to account and turns raw context values into readable
 * text. Depending on the context table, a value is read as an account number, a company number, or
 * a "company:asset-type" or "company:exchange" pair. Company names come from a scan of the held
 * accounts. Any value that cannot be parsed or resolved is returned unchanged. All reads go
 * through the map, which is fixed once built by create or empty.
 */
package com.rentazo.fa.data.tm.context;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.util.ExchangeCode;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AccountContext extends ForwardingMap<Integer, Account> {

    /**
     * The map is never modified after construction, so the forwarded Map views are read-only.
     */
    private final ImmutableMap<Integer, Account> accounts;

    private AccountContext(final Map<Integer, Account> accounts) {
        this.accounts = ImmutableMap.copyOf(accounts);
    }

    @Override
    protected Map<Integer, Account> delegate() {
        return accounts;
    }

    public Iterable<Integer> getAccountKeys() {
        return accounts.keySet();
    }

    /**
     * Gives one entry per account, in value order, so a company shared by several accounts appears
     * more than once.
     */
    public Iterable<Integer> getCompanyNumbers() {
        return accounts.values()
                       .stream()
                       .map(a -> a.getCompanyNumber())
                       .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    public Iterable<Account> getAccounts() {
        return accounts.values();
    }

    @Override
    public boolean isEmpty() {
        return accounts.isEmpty();
    }

    /**
     * With no accounts, every value is returned as given. Otherwise the table selects the decoder.
     * A table not listed in the switch also gets baseValue back.
     */
    public Object accountDisplayOrBaseValue(final Object baseValue, final AccountField accountName, final ContextTable contextTable) {
        if (accounts.isEmpty()) {
            return baseValue;
        }

        switch (contextTable) {
            case ACCOUNTS:
                return getAccountValue(baseValue.toString(), accountName);
            case COMPANY:
                return getCompanyValue(baseValue.toString());
            case COMPANY_ASSET:
                return getCompanyAssetValue(baseValue.toString());
            case COMPANY_EXCHANGE:
                return getCompanyExchangeValue(baseValue.toString());
        }

        return baseValue;
    }

    /**
     * For ANUMBER this returns the account's own number. For any other field it returns the
     * account's preferred display name for that field. A non-numeric value prints its stack trace,
     * and it and an unknown account number both return the input string.
     */
    private Object getAccountValue(final String baseValue, final AccountField accountName) {
        try {
            Integer aNumber = Integer.valueOf(baseValue);
            Account account = accounts.get(aNumber);
            if (account == null) {
                return baseValue;
            }
            if (accountName == AccountField.ANUMBER) {
                return account.getAccountNumber();
            }
            String displayName = account.getPreferredDisplayName(accountName);
            return displayName;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return baseValue;
    }

    private String getCompanyValue(final String baseValue) {
        try {
            Integer companyNumber = Integer.valueOf(baseValue);
            return getCompanyName(companyNumber).or(baseValue);
        } catch (NumberFormatException e) {
            // not numeric: keep the value as given
            return baseValue;
        }
    }

    /**
     * Only the first two tokens are read. Fewer than two, as in "12", returns the input. Example:
     * "12:3" becomes the company name for 12 (or "12" when no account has that company) joined
     * with "Equity". Type 7 gives "No asset name".
     */
    private String getCompanyAssetValue(final String baseValue) {
        Iterable<String> tokens = Splitter.on(':').split(baseValue);
        if (Iterables.size(tokens) < 2) {
            return baseValue;
        }

        Integer companyNumber;
        Integer instrumentType;
        try {
            companyNumber = Integer.valueOf(Iterables.get(tokens, 0));
            instrumentType = Integer.valueOf(Iterables.get(tokens, 1));
        } catch (NumberFormatException e) {
            // not numeric: keep the value as given
            return baseValue;
        }

        String assetName = "No asset name";
        switch (instrumentType) {
            case 1:
                assetName = "Future";
                break;
            case 2:
                assetName = "Equity Option";
                break;
            case 3:
                assetName = "Equity";
                break;
            case 4:
                assetName = "Option on Future";
                break;
        }
        String companyName = getCompanyName(companyNumber).or(String.valueOf(companyNumber));

        return Joiner.on(':').join(companyName, assetName);
    }

    /**
     * The exchange part falls back to the numeric id when ExchangeCode has no entry for it.
     * Example: "12:99" with no match and no company 12 gives "12:99".
     */
    private Object getCompanyExchangeValue(final String baseValue) {
        Iterable<String> tokens = Splitter.on(':').split(baseValue);
        if (Iterables.size(tokens) < 2) {
            return baseValue;
        }

        Integer companyNumber;
        Integer exchangeId;
        try {
            companyNumber = Integer.valueOf(Iterables.get(tokens, 0));
            String companyName = getCompanyName(companyNumber).or(String.valueOf(companyNumber));

            exchangeId = Integer.valueOf(Iterables.get(tokens, 1));
            String exchangeName = String.valueOf(exchangeId);
            ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
            if (exchangeCode != null) {
                exchangeName = exchangeCode.getExchangeName();
            }

            return Joiner.on(':').join(companyName, exchangeName);

        } catch (NumberFormatException e) {
            // not numeric: keep the value as given
            return baseValue;
        }
    }

    /**
     * The first account, in map order, whose company number matches supplies the name. A null
     * number or no match gives absent.
     */
    private Optional<String> getCompanyName(final Integer companyNumber) {
        if (companyNumber == null) return Optional.absent();

        for (Account account : accounts.values()) {
            if (account.getCompanyNumber().equals(companyNumber)) {
                return Optional.of(account.getCompanyName());
            }
        }
        return Optional.absent();
    }

    public static AccountContext empty() {
        return new AccountContext(ImmutableMap.of());
    }

    /**
     * Duplicate accounts, by equals, are dropped first. After that, putIfAbsent keeps the first
     * account in input order for each account number, so later accounts with the same number are
     * ignored.
     */
    public static AccountContext create(final Iterable<Account> accounts) {
        Set<Account> uniqueAccounts = ImmutableSet.copyOf(accounts);
        Map<Integer, Account> builder = Maps.newHashMap();
        for (Account account : uniqueAccounts) {
            builder.putIfAbsent(account.getAccountNumber(), account);
        }
        return new AccountContext(ImmutableMap.copyOf(builder));
    }
}
