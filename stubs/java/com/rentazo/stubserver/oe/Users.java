/*
 * Part of the stand-in for the order-entry server (see OrderServer): the users, accounts and
 * destinations it serves, read from its users file.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users file, one entry a line; blank lines and lines starting with # are left out:
 *
 * <pre>
 * user &lt;name&gt; &lt;password&gt; [&lt;flags&gt;]
 * account &lt;user&gt; &lt;number&gt; &lt;name&gt; cash|margin[+fx][+basemetals][+short] [spreads]
 * destination &lt;name&gt;
 * admin &lt;user&gt;
 * company &lt;user&gt; &lt;id&gt; &lt;name&gt;
 * logon &lt;file&gt;
 * </pre>
 *
 * An account belongs to the user named before it; the word spreads enables it for user defined
 * strategies (see UserStrategyService). Every destination takes market, limit, stop and
 * stop-limit orders for stocks, futures and options. logon names the market-data stand-in's users
 * file (relative to this file), whose users share their logon with these: a password changed here
 * is handed on to it. A user's flags are the user flags (509) the logon grants beside an
 * administrator's, such as 0x800000 (edit commissions), 0x4000 (clear accounts, see
 * Session.clearAccount) and 0x200 (delete stale orders). A user's company is the administrators'
 * (Session.COMPANY_ID, Administration.COMPANY) unless a company entry gives her one of her own,
 * whose users and accounts the other company's administrators don't see.
 */
final class Users
{
    /** the account type bits (87) of FX and of base metals trading */
    static final int FX = 8;
    static final int BASE_METALS = 0x200000;
    /** the account type bits (87) of an account that sells short, hard-to-borrow symbols too
     * (which the tickets then ask a short locate for) */
    static final int SHORT = 4 | 0x20000000;

    static final class Account
    {
        final int number;
        final String name;
        /** 1 cash, 2 margin; with 8 for FX, 0x200000 for base metals trading and SHORT for short sales */
        final int type;
        /** enabled for user defined strategies */
        final boolean userSpreads;

        Account(int number, String name, int type, boolean userSpreads)
        {
            this.number = number;
            this.name = name;
            this.type = type;
            this.userSpreads = userSpreads;
        }
    }

    static final class User
    {
        final String name;
        volatile String password;
        final List<Account> accounts = new ArrayList<>();
        /** an OE administrator, who edits the users (see Administration) */
        boolean admin;
        /** the user flags (509) the users file grants */
        long flags;
        /** the user's company: its id (495, 4354) and name (4353) */
        int companyId = Session.COMPANY_ID;
        String company = Administration.COMPANY;

        User(String name, String password)
        {
            this.name = name;
            this.password = password;
        }

        List<Integer> accountNumbers()
        {
            List<Integer> numbers = new ArrayList<>();
            for (Account account : accounts)
            {
                numbers.add(account.number);
            }
            return numbers;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String> destinations = new ArrayList<>();
    /** the market-data stand-in's users file, or null */
    Path logon;

    static Users read(Path file) throws IOException
    {
        Users read = new Users();
        int lineNumber = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            lineNumber++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#"))
            {
                continue;
            }
            String[] words = trimmed.split("\\s+");
            try
            {
                read.add(words);
            }
            catch (RuntimeException e)
            {
                throw new IOException(file + ":" + lineNumber + ": " + e.getMessage() + ": " + trimmed);
            }
        }
        if (read.logon != null)
        {
            read.logon = file.resolveSibling(read.logon);
        }
        return read;
    }

    private void add(String[] words)
    {
        switch (words[0])
        {
            case "user":
                if (words.length != 4)
                {
                    require(words, 3);
                }
                User added = new User(words[1], words[2]);
                added.flags = words.length == 4 ? Long.decode(words[3]) : 0;
                users.put(words[1], added);
                break;
            case "account":
                if (words.length != 6 || !words[5].equals("spreads"))
                {
                    require(words, 5);
                }
                User user = users.get(words[1]);
                if (user == null)
                {
                    throw new IllegalArgumentException("no user " + words[1] + " before this line");
                }
                String[] kinds = words[4].split("\\+");
                if (!kinds[0].equals("cash") && !kinds[0].equals("margin"))
                {
                    throw new IllegalArgumentException("the account type is cash or margin");
                }
                int type = kinds[0].equals("cash") ? 1 : 2;
                for (int i = 1; i < kinds.length; i++)
                {
                    if (!kinds[i].equals("fx") && !kinds[i].equals("basemetals") && !kinds[i].equals("short"))
                    {
                        throw new IllegalArgumentException("an account may add fx, basemetals or short to its type");
                    }
                    type |= kinds[i].equals("fx") ? FX : kinds[i].equals("short") ? SHORT : BASE_METALS;
                }
                user.accounts.add(new Account(Integer.parseInt(words[2]), words[3], type, words.length == 6));
                break;
            case "destination":
                require(words, 2);
                destinations.add(words[1]);
                break;
            case "admin":
                require(words, 2);
                User admin = users.get(words[1]);
                if (admin == null)
                {
                    throw new IllegalArgumentException("no user " + words[1] + " before this line");
                }
                admin.admin = true;
                break;
            case "company":
                require(words, 4);
                User member = users.get(words[1]);
                if (member == null)
                {
                    throw new IllegalArgumentException("no user " + words[1] + " before this line");
                }
                member.companyId = Integer.parseInt(words[2]);
                member.company = words[3];
                break;
            case "logon":
                require(words, 2);
                logon = Paths.get(words[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown entry " + words[0]);
        }
    }

    private static void require(String[] words, int count)
    {
        if (words.length != count)
        {
            throw new IllegalArgumentException(words[0] + " takes " + (count - 1) + " values");
        }
    }

    /** @return the user of that name, or null */
    User user(String name)
    {
        return name == null ? null : users.get(name);
    }

    /** @return every user, in the file's order */
    List<User> users()
    {
        return new ArrayList<>(users.values());
    }

    /** @return the users whose accounts the user holds: the user; an administrator, every user of the company */
    List<User> owners(User u)
    {
        return u.admin ? users().stream().filter(owner -> owner.companyId == u.companyId).toList() : List.of(u);
    }

    /** @return the accounts the user holds (see owners), which her orders, queries and services may name */
    List<Account> accounts(User u)
    {
        List<Account> held = new ArrayList<>();
        owners(u).forEach(owner -> held.addAll(owner.accounts));
        return held;
    }

    /** @return the numbers of the accounts the user holds (see accounts) */
    List<Integer> held(User u)
    {
        List<Integer> held = new ArrayList<>();
        accounts(u).forEach(account -> held.add(account.number));
        return held;
    }

    List<String> destinations()
    {
        return Collections.unmodifiableList(destinations);
    }
}
