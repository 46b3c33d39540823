/*
 * Collects the target order messages for one order's symbol and account from the portfolio service
 * and hands them to a TargetCompleteListener. findTargetsMatching sends a query request and then a
 * subscribe message to the reader actor. As the PServiceListener passed to PSpeaker.create, this
 * object receives queryStart, the add, update and remove callbacks, and queryComplete, which
 * together maintain the targets map keyed by target id. queryComplete passes a snapshot of the
 * map's values to the listener, and discard unsubscribes, stops the actor and empties the map.
 */
package com.rentazo.fa.data.tm.portfolio.collection;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceListener;
import com.rentazo.fa.data.tm.support.PSpeaker;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindTargets implements PServiceListener {

    public static interface TargetCompleteListener {
        void setTargetsComplete(Collection<OrderMessage> orderMessages);
    }

    final ActorRef reader;
    final Map<Long, OrderMessage> targets;
    final TargetCompleteListener completeListener;

    public FindTargets(TargetCompleteListener listener) {
        targets = new HashMap<>();
        reader = PSpeaker.create(this, ServiceDomain.PORTFOLIO);
        this.completeListener = listener;
    }

    public void findTargetsMatching(OrderCalculatorProvider order) {

        List<String> symbols = Lists.newArrayList();
        List<Integer> accounts = Lists.newArrayList();

        symbols.add(order.getSymbolData().getRentazoSymbol());
        try {
            // If the account lookup throws, the trace is printed and accounts stays empty, so no
            // query is sent and queryComplete reports whatever targets already holds.
            Integer accountNum = TargetUtil.getAccount(order).getAccountNumber();
            accounts.add(accountNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (symbols.isEmpty() || accounts.isEmpty()) {
            queryComplete();
        } else {
            PortfolioQueryRequest.Builder builder = PortfolioQueryRequest.builder();
            builder.accountNumbers(accounts);
            builder.symbols(symbols);
            // The request goes to the actor before the subscribe message, and both are sent
            // without a sender.
            reader.tell(builder.build(), ActorRef.noSender());
            reader.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
        }

    }

    public void discard() {
        reader.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
        // The PoisonPill stops the actor, and reader is final, so this instance cannot run another
        // query after discard.
        reader.tell(PoisonPill.getInstance(), ActorRef.noSender());
        targets.clear();
    }

    @Override
    public void addOrderMessage(final OrderMessage orderMessage) {
        // Messages without a target id are ignored by all three update callbacks, so they never
        // reach the listener.
        Long targetId = OrderMessages.getTargetId(orderMessage);
        if (targetId == null) {
            return;
        } else {
            targets.put(targetId, orderMessage);
        }
    }

    @Override
    public void updateOrderMessage(final OrderMessage orderMessage) {
        Long targetId = OrderMessages.getTargetId(orderMessage);
        if (targetId == null) {
            return;
        } else {
            targets.remove(targetId);
            // Because the key is the target id, a later message for the same target replaces the
            // earlier one.
            targets.put(targetId, orderMessage);
        }
    }

    @Override
    public void removeOrderMessage(final OrderMessage orderMessage) {
        Long targetId = OrderMessages.getTargetId(orderMessage);
        if (targetId == null) {
            return;
        } else {
            targets.remove(targetId);
        }
    }

    @Override
    public void queryStart() {
        // Each query starts from an empty map, so results left over from an earlier query on this
        // instance are dropped.
        targets.clear();
    }

    @Override
    public void queryComplete() {
        // copyOf takes a snapshot, so later changes to targets do not alter the collection already
        // given to the listener.
        completeListener.setTargetsComplete(ImmutableList.copyOf(targets.values()));
    }
}
