/*
 * Part of the stand-in for the order-entry server (see OrderServer): what the trading desk shares
 * beyond the order book, the portfolio targets of the trade manager, and the hand-over of every
 * order change to the sessions' desk services.
 */
package com.rentazo.stubserver.oe;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The targets (portfolio service 1022) the users make in the trade manager: each is the target
 * request's fields with the server's target id (36903), state (36904: 36911 ready, 36914
 * canceled, 36915 completed), accepted flag (36905), the user it is assigned to (517), its order
 * type (27, limit when priced), the shares the orders placed against it have filled (36876), the
 * average price they filled at (36870) and those still to fill (36872). An order names its target
 * by 36903.
 */
final class Desk
{
    static final int STATE_READY = 36911;
    static final int STATE_CANCELED = 36914;
    static final int STATE_COMPLETED = 36915;

    private final Map<Long, WireMessage> targets = new LinkedHashMap<>();
    /** every state each target was in, oldest first */
    private final Map<Long, List<WireMessage>> targetLogs = new LinkedHashMap<>();
    private long nextTargetId = 1000;

    /**
     * A new target (36897).
     *
     * @return the target, or null when the user does not hold its account
     */
    synchronized WireMessage addTarget(Users users, Users.User user, WireMessage request)
    {
        int account = request.getInt(60, Integer.MIN_VALUE);
        if (!users.held(user).contains(account))
        {
            return null;
        }
        WireMessage target = new WireMessage(36896).addAll(request);
        target.remove(51).remove(36920);
        long id = nextTargetId++;
        target.setLong(36903, id).setInt(36904, STATE_READY).setInt(36905, 0).setInt(36876, 0);
        target.setString(9, user.name).setString(517, user.name);
        if (!target.has(27))
        {
            // a priced target is a limit target, one without a price a market target
            target.setInt(27, target.getDouble(61, 0) > 0 ? 1 : 0);
        }
        for (Users.Account known : users.accounts(user))
        {
            if (known.number == account)
            {
                target.setString(24, known.name);
            }
        }
        leaves(target).setTime(110, ZonedDateTime.now());
        targets.put(id, target);
        return logged(target);
    }

    /**
     * A change of a target (36898, or an accept 36906 / 36917): the fields the change carries take
     * the old ones' place.
     *
     * @return the target as it is now, or null when there is none of that id
     */
    synchronized WireMessage changeTarget(WireMessage change)
    {
        WireMessage target = targets.get(change.getLong(36903, -1));
        if (target == null)
        {
            return null;
        }
        for (int id : new int[] { 22, 61, 27, 31, 36904, 36905, 517, 709, 45, 104, 1790, 36944 })
        {
            byte[] value = change.bytes(id);
            if (value != null)
            {
                target.set(id, value);
            }
        }
        leaves(target).setTime(110, ZonedDateTime.now());
        return logged(target);
    }

    /**
     * Counts a fill of an order placed against a target and its price; the target completes when
     * its shares are filled.
     *
     * @return the target, or null when the order names none
     */
    synchronized WireMessage filled(WireMessage report)
    {
        WireMessage target = targets.get(report.getLong(36903, -1));
        if (target == null || !report.has(36))
        {
            return null;
        }
        int shares = report.getInt(36, 0);
        int before = target.getInt(36876, 0);
        int done = before + shares;
        target.setInt(36876, done);
        if (done > 0)
        {
            // the average price of the fills (36870), weighted by their shares
            target.setDouble(36870, (target.getDouble(36870, 0) * before + report.getDouble(62, 0) * shares) / done);
        }
        if (done >= target.getInt(22, 0))
        {
            target.setInt(36904, STATE_COMPLETED);
        }
        leaves(target).setTime(110, ZonedDateTime.now());
        return logged(target);
    }

    /** @return the targets of the accounts */
    synchronized List<WireMessage> targets(Collection<Integer> accounts)
    {
        List<WireMessage> found = new ArrayList<>();
        for (WireMessage target : targets.values())
        {
            if (accounts.contains(target.getInt(60, Integer.MIN_VALUE)))
            {
                found.add(copy(target));
            }
        }
        return found;
    }

    /** @return the target of the id, or an empty one when there is none */
    synchronized WireMessage target(long id)
    {
        return copy(targets.getOrDefault(id, new WireMessage(36896)));
    }

    /** @return every state the target was in, oldest first */
    synchronized List<WireMessage> targetLog(long id)
    {
        return new ArrayList<>(targetLogs.getOrDefault(id, List.of()));
    }

    private WireMessage logged(WireMessage target)
    {
        targetLogs.computeIfAbsent(target.getLong(36903, 0), k -> new ArrayList<>()).add(copy(target));
        return copy(target);
    }

    /**
     * The shares of the target still to fill (36872), and the most it may be filled (36873, which
     * the tickets' overfill check reads): its quantity, this desk allowing no overfill.
     */
    private static WireMessage leaves(WireMessage target)
    {
        target.setInt(36873, target.getInt(22, 0));
        return target.setInt(36872, Math.max(0, target.getInt(22, 0) - target.getInt(36876, 0)));
    }

    private static WireMessage copy(WireMessage target)
    {
        return new WireMessage(36896).addAll(target);
    }

    /**
     * Hands an order change to every session's desk services after the order data went out.
     */
    void orderChanged(OrderServer server, OrderBook.Order order, List<WireMessage> reports)
    {
        List<WireMessage> changedTargets = new ArrayList<>();
        for (WireMessage report : reports)
        {
            WireMessage target = filled(report);
            if (target != null)
            {
                changedTargets.add(target);
            }
        }
        for (Session session : server.sessions())
        {
            session.desk.orderChanged(order, reports, changedTargets);
        }
    }
}
