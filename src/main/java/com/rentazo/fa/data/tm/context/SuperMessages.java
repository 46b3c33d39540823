/*
 * Builds an order message of type 37632 that carries one field taken from each account message;
 * the two public helpers differ only in which field they take, account number or company name.
 */
package com.rentazo.fa.data.tm.context;

import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.account.Accounts;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SuperMessages {
    private SuperMessages() {
    }

    /**
     * The queryId goes with the type. Accounts for which fieldFunction returns null add no field,
     * so an empty collection gives a message with only its type set.
     */
    private static OrderMessage createContextRequest(Function<OrderMessage, OEField> fieldFunction, Collection<OrderMessage> accounts, int queryId) {
        return ImmutableOrderMessage.builder()
            .setType(37632, queryId)
            .addFields(accounts.stream().map(fieldFunction).filter(Objects::nonNull).collect(Collectors.toList()))
            .build();
    }

    public static OrderMessage createAccountContextRequest(Collection<OrderMessage> accounts, int queryId) {
        return createContextRequest(Accounts.ACCOUNT_NUMBER, accounts, queryId);
    }

    public static OrderMessage createCompanyContextRequest(Collection<OrderMessage> accounts, int queryId) {
        return createContextRequest(Accounts.COMPANY_NAME, accounts, queryId);
    }
}
