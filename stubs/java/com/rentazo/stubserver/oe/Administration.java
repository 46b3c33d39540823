/*
 * Part of the stand-in for the order-entry server (see OrderServer): the administration of the
 * users, accounts and company for the program's Edit Users, Edit Accounts and Edit Companies
 * windows, from the users file and the order book. A user marked "admin" in the file logs on with
 * administration rights and may change them; the changes last while the server runs.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.rentazo.fa.data.oe.OECipherDecryptor;
import com.rentazo.fa.data.oe.OECipherException;
import com.rentazo.stubserver.md.UserList;

/**
 * The administration messages of the order service (17):
 * <ul>
 * <li>5376 the users: one 45 "5890=login|5889=name" for each user of the file.</li>
 * <li>5632 one user (5890): the user's record, its login (5890), name (5889), flags (509),
 * company (4353), accounts (5891, their names) and what an administrator set.</li>
 * <li>6912 the services: one 6401 (this server's only service); 6656 a service (6401).</li>
 * <li>12307 the strategy groups: none; 4864 the companies: one 4353; 399 the trading companies of a
 * company: the same one.</li>
 * <li>5024 the multi-service groups: one 5025 (the service); 13142 exchanges, 7952 prime brokers,
 * 14134 short-sale reasons, 1276 currency pairs and 1280 FX tiers: none; 14337 the prime brokers an
 * administrator set for an account (14339 each, from 14338).</li>
 * <li>72 typed 14336 (an account changed, or added under a name no account has): the account takes the change's
 * fields, its short name (14089) as the lists' 145, its intraday buying power (14092) as 191 and,
 * when the change names none, the company (4353); the answer is the same 72 with them and its
 * number (60); the account lists (75) carry the changed fields from then on. A new account joins
 * the administrator's accounts.</li>
 * <li>5120 the company: its name (4353); 5122 its buying power: use-available (4450), current
 * (4417) and beginning (4418) as an administrator set them (0 until then) and pending (4419), the
 * value of the working orders of the company's accounts; 5123 sets them (answered with 72 typed
 * 5123).</li>
 * <li>72 typed 5888 (an administrator's change of a user, 5952 = 1 for a new one): the record
 * takes the change's fields, and the answer is the same 72 with the record. A change by a user who
 * is no administrator, or of a user without a login name, is refused with 73 and its reason.</li>
 * <li>72 typed 123 (users change their own password): the old password's verifier (124), made with
 * the salt of the user's logon (or of the logon's last change, 113), must be that of the user's
 * password, else the answer is the same 72 with 73 = 1 (the old password did not match). The new
 * password, encrypted with the logon's session key (536), must differ from the old one (else 73 =
 * 2), not contain the user's name, have 8 to 63 characters and include 3 of upper case, lower
 * case, number and symbol (else 73 = 3 and the reason, 45), as the program's Change Password dialog
 * tells its users. It then holds for the user's logons while
 * the server runs and is handed on to the market-data stand-in that shares the logon (Users:
 * logon); the answer is the same 72.</li>
 * <li>589 an account's asset value, 513 its month P&L and 1205 its P&L values (60 the account, 61
 * or the P&L fields), as the program sets them for an account the session holds: kept, the P&L
 * values field by field, and sent to every session that holds the account; 588, 512 and 1204, the
 * logon's requests, are answered with those kept of the accounts the session holds.</li>
 * </ul>
 */
final class Administration
{
    /** the user flags (509) of administration rights and of editing allocation accounts */
    static final long ADMIN_RIGHTS = 0x0800 | 0x10000;

    private static final int ORDER_SERVICE = 17;
    private static final String SERVICE = "OE";
    static final String COMPANY = "DEMO";

    private final OrderServer server;
    /** the records of the users, by login name */
    private final Map<String, WireMessage> records = new LinkedHashMap<>();
    /** the accounts as an administrator changed them, by number */
    private final Map<Integer, WireMessage> accounts = new HashMap<>();
    /** the prime brokers an administrator set, by account number */
    private final Map<Integer, List<byte[]>> primeBrokers = new HashMap<>();
    /** the values the program keeps of each account (589, 513, 1205), by type and account number */
    private final Map<Integer, Map<Integer, WireMessage>> accountValues = new HashMap<>();
    /** the company's buying power as an administrator set it */
    private final WireMessage buyingPower = new WireMessage(5122).setLong(4450, 0).setDouble(4417, 0).setDouble(4418, 0);

    Administration(OrderServer server)
    {
        this.server = server;
    }

    /**
     * @return false when the message is none of the administration's
     */
    synchronized boolean handle(Session session, WireMessage message) throws IOException
    {
        switch (message.getType())
        {
            case 5376:
                WireMessage list = new WireMessage(5376, message.getTypeValue());
                for (WireMessage record : records().values())
                {
                    // the users of the administrator's company
                    if (record.getString(4353).equals(session.user.company))
                    {
                        list.add(45, WireMessage.stringBytes("5890=" + record.getString(5890) + "|5889="
                                + record.getString(5889)));
                    }
                }
                session.send(ORDER_SERVICE, list);
                return true;
            case 5632:
                WireMessage record = records().get(message.getString(5890));
                if (record != null)
                {
                    session.send(ORDER_SERVICE, new WireMessage(5632, message.getTypeValue()).addAll(record));
                }
                return true;
            case 6912:
                session.send(ORDER_SERVICE, new WireMessage(6912, message.getTypeValue()).setString(6401, SERVICE));
                return true;
            case 6656:
                session.send(ORDER_SERVICE, new WireMessage(6656, message.getTypeValue()).setString(6401, SERVICE));
                return true;
            case 12307:
                session.send(ORDER_SERVICE, new WireMessage(12307, message.getTypeValue()));
                return true;
            case 4864:
            case 399:
            case 5120:
                session.send(ORDER_SERVICE, new WireMessage(message.getType(), message.getTypeValue()).setString(4353, COMPANY));
                return true;
            case 5024:
                session.send(ORDER_SERVICE, new WireMessage(5024, message.getTypeValue()).setString(5025, SERVICE));
                return true;
            case 13142:
            case 7952:
            case 14134:
            case 1276:
            case 1280:
                session.send(ORDER_SERVICE, new WireMessage(message.getType(), message.getTypeValue()));
                return true;
            case 14337:
                WireMessage brokers = new WireMessage(14337, message.getTypeValue()).setInt(60, message.getInt(60, 0));
                for (byte[] broker : primeBrokers.getOrDefault(message.getInt(60, 0), new ArrayList<>()))
                {
                    brokers.add(14339, broker);
                }
                session.send(ORDER_SERVICE, brokers);
                return true;
            case 14338:
                if (session.user.admin && message.has(60))
                {
                    primeBrokers.put(message.getInt(60, 0), message.getAll(14339));
                }
                return true;
            case 5122:
                session.send(ORDER_SERVICE, new WireMessage(5122, message.getTypeValue()).setString(4353, COMPANY)
                        .addAll(buyingPower).setDouble(4419, pendingValue(session.user.companyId)));
                return true;
            case 5123:
                if (!session.user.admin)
                {
                    session.send(ORDER_SERVICE, new WireMessage(73, 5123).setString(45, "Only an administrator changes companies."));
                    return true;
                }
                for (int id : new int[] { 4450, 4417, 4418 })
                {
                    if (message.has(id))
                    {
                        buyingPower.set(id, message.bytes(id));
                    }
                }
                session.send(ORDER_SERVICE, new WireMessage(72, 5123).setString(4353, COMPANY));
                return true;
            case 588:
            case 512:
            case 1204:
                for (WireMessage value : accountValues.getOrDefault(message.getType() + 1, Map.of()).values())
                {
                    if (session.holds(value.getInt(60, 0)))
                    {
                        session.send(ORDER_SERVICE, value);
                    }
                }
                return true;
            case 589:
            case 513:
            case 1205:
                int number = message.getInt(60, 0);
                if (session.holds(number))
                {
                    WireMessage value = accountValues.computeIfAbsent(message.getType(), type -> new HashMap<>())
                            .computeIfAbsent(number, n -> new WireMessage(message.getType())).putAll(message.remove(51).remove(49));
                    for (Session other : server.sessions())
                    {
                        if (other.holds(number))
                        {
                            other.send(ORDER_SERVICE, value);
                        }
                    }
                }
                return true;
            case 72:
                if (message.getTypeValue() == 14336)
                {
                    changeAccount(session, message);
                    return true;
                }
                if (message.getTypeValue() == 123)
                {
                    changePassword(session, message);
                    return true;
                }
                if (message.getTypeValue() != 5888)
                {
                    return false;
                }
                changeUser(session, message);
                return true;
            default:
                return false;
        }
    }

    private void changePassword(Session session, WireMessage change) throws IOException
    {
        byte[] old = change.bytes(124);
        if (old == null || !MessageDigest.isEqual(session.srp.verifier(session.user.password), old))
        {
            session.send(ORDER_SERVICE, new WireMessage(72, 123).setInt(73, 1));
            return;
        }
        String password;
        try
        {
            password = new String(new OECipherDecryptor("AES", "GCM", "NoPadding", session.srp.sessionKey())
                    .decryptBytes(change.bytes(536)), StandardCharsets.UTF_8);
        }
        catch (OECipherException | RuntimeException e)
        {
            session.send(ORDER_SERVICE, new WireMessage(72, 123).setInt(73, 3).setString(45, "The new password could not be read."));
            return;
        }
        if (password.equals(session.user.password))
        {
            session.send(ORDER_SERVICE, new WireMessage(72, 123).setInt(73, 2));
            return;
        }
        String reason = UserList.refusal(session.user.name, password);
        if (reason != null)
        {
            session.send(ORDER_SERVICE, new WireMessage(72, 123).setInt(73, 3).setString(45, reason));
            return;
        }
        session.user.password = password;
        session.srp.setSalt(change.bytes(113));
        if (server.users().logon != null)
        {
            UserList.handOn(server.users().logon, session.user.name, password);
        }
        session.send(ORDER_SERVICE, new WireMessage(72, 123));
    }

    /** The records, made from the users file the first time. */
    private Map<String, WireMessage> records()
    {
        if (records.isEmpty())
        {
            for (Users.User user : server.users().users())
            {
                // the account names, each followed by ~, after a byte that counts them
                StringBuilder names = new StringBuilder().append((char) user.accounts.size());
                for (Users.Account account : user.accounts)
                {
                    names.append(account.name).append('~');
                }
                records.put(user.name, new WireMessage(5632).setString(5890, user.name).setString(5889, user.name)
                        .setLong(509, (user.admin ? ADMIN_RIGHTS : 0) | user.flags).setString(4353, user.company).setString(5894, user.company)
                        .setString(5891, names.toString()));
            }
        }
        return records;
    }

    private void changeUser(Session session, WireMessage change) throws IOException
    {
        String login = change.getString(5890);
        String reason = null;
        if (!session.user.admin)
        {
            reason = "Only an administrator changes users.";
        }
        else if (login == null || login.trim().isEmpty())
        {
            reason = "A user needs a login name.";
        }
        else if (change.getInt(5952, 0) == 1 && records().containsKey(login))
        {
            reason = "There is already a user " + login + ".";
        }
        if (reason != null)
        {
            session.send(ORDER_SERVICE, new WireMessage(73, 5888).setString(45, reason));
            return;
        }
        WireMessage record = new WireMessage(5632).addAll(change);
        record.remove(51).remove(49).remove(5952).remove(5893).remove(5892);
        WireMessage old = records().get(login);
        for (int id : new int[] { 5889, 509, 4353, 5891 })
        {
            if (!record.has(id) && old != null && old.has(id))
            {
                record.set(id, old.bytes(id));
            }
        }
        records().put(login, record);
        session.send(ORDER_SERVICE, new WireMessage(72, 5888).addAll(record));
    }

    /**
     * The account as the account lists (75) show it: its company, commission and aggregation,
     * and what an administrator changed.
     */
    synchronized WireMessage account(WireMessage listed)
    {
        WireMessage changed = accounts.get(listed.getInt(60, 0));
        if (changed == null)
        {
            // commissions of 0 cents a share (199, 200) and no aggregation group (610)
            return listed.setString(4353, COMPANY).setInt(199, 200).setDouble(200, 0).setInt(610, 0);
        }
        return new WireMessage(listed.getType(), listed.getTypeValue()).addAll(changed).setInt(60, listed.getInt(60, 0))
                .setString(9, listed.getString(9));
    }

    private void changeAccount(Session session, WireMessage change) throws IOException
    {
        String name = change.getString(24);
        String reason = null;
        if (!session.user.admin)
        {
            reason = "Only an administrator changes accounts.";
        }
        else if (name == null || name.trim().isEmpty())
        {
            reason = "An account needs a name.";
        }
        if (reason != null)
        {
            session.send(ORDER_SERVICE, new WireMessage(73, 14336).setString(45, reason));
            return;
        }
        // the account is known by its name, as the account info request (12288) names it
        int number = 0;
        int highest = 0;
        for (Users.User user : server.users().users())
        {
            for (Users.Account account : user.accounts)
            {
                highest = Math.max(highest, account.number);
                if (account.name.equals(name))
                {
                    number = account.number;
                }
            }
        }
        if (number == 0)
        {
            number = highest + 1;
            int type = change.getInt(87, 2) == 1 ? 1 : 2;
            session.user.accounts.add(new Users.Account(number, name, type, false));
            change.setInt(87, type);
        }
        WireMessage record = new WireMessage(75).addAll(change).remove(49).remove(51).setInt(60, number);
        if (change.has(14089))
        {
            // the short name Edit Accounts sends, which the account lists carry in 145
            record.set(145, change.bytes(14089));
        }
        if (change.has(14092))
        {
            // the intraday buying power Edit Accounts sends, which the account lists carry in 191
            record.set(191, change.bytes(14092));
        }
        if (!record.has(4353))
        {
            record.setString(4353, COMPANY);
        }
        accounts.put(number, record);
        session.send(ORDER_SERVICE, new WireMessage(72, 14336).addAll(record));
    }

    /** @return the value of the working orders of every account of the company */
    private double pendingValue(int companyId)
    {
        List<Integer> numbers = new ArrayList<>();
        for (Users.User user : server.users().users())
        {
            if (user.companyId == companyId)
            {
                numbers.addAll(user.accountNumbers());
            }
        }
        double value = 0;
        for (OrderBook.Order order : server.book().orders(numbers))
        {
            value += order.leaves() * order.price();
        }
        return value;
    }
}
