/*
 * Part of the stand-in for the order-entry server (see OrderServer): the administration of the
 * users for the program's Edit Users window, from the users file. A user marked "admin" in the file
 * logs on with administration rights and may change the users; the changes last while the server
 * runs.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The administration messages of the order service (17):
 * <ul>
 * <li>5376 the users: one 45 "5890=login|5889=name" for each user of the file.</li>
 * <li>5632 one user (5890): the user's record, its login (5890), name (5889), flags (509),
 * company (4353), accounts (5891, their names) and what an administrator set.</li>
 * <li>6912 the services: one 6401 (this server's only service); 6656 a service (6401).</li>
 * <li>12307 the strategy groups: none; 4864 the companies: one 4353.</li>
 * <li>72 typed 5888 (an administrator's change of a user, 5952 = 1 for a new one): the record
 * takes the change's fields, and the answer is the same 72 with the record. A change by a user who
 * is no administrator, or of a user without a login name, is refused with 73 and its reason.</li>
 * </ul>
 */
final class Administration
{
    /** the user flags (509) of administration rights and of editing allocation accounts */
    static final long ADMIN_RIGHTS = 0x0800 | 0x10000;

    private static final int ORDER_SERVICE = 17;
    private static final String SERVICE = "OE";
    private static final String COMPANY = "DEMO";

    private final OrderServer server;
    /** the records of the users, by login name */
    private final Map<String, WireMessage> records = new LinkedHashMap<>();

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
                    list.add(45, WireMessage.stringBytes("5890=" + record.getString(5890) + "|5889="
                            + record.getString(5889)));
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
                session.send(ORDER_SERVICE, new WireMessage(4864, message.getTypeValue()).setString(4353, COMPANY));
                return true;
            case 72:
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

    /** The records, made from the users file the first time. */
    private Map<String, WireMessage> records()
    {
        if (records.isEmpty())
        {
            for (Users.User user : server.users().users())
            {
                StringBuilder accounts = new StringBuilder();
                for (Users.Account account : user.accounts)
                {
                    accounts.append(accounts.length() == 0 ? "" : ",").append(account.name);
                }
                records.put(user.name, new WireMessage(5632).setString(5890, user.name).setString(5889, user.name)
                        .setLong(509, user.admin ? ADMIN_RIGHTS : 0).setString(4353, COMPANY).setString(5894, COMPANY)
                        .setString(5891, accounts.toString()));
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
}
