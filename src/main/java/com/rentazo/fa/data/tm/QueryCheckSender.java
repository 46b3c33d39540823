package com.rentazo.fa.data.tm;

import akka.actor.AbstractActorWithTimers;
import akka.actor.ActorRef;

import com.rentazo.fa.data.tm.actor.message.ActorInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Checks on a timer that the services of the trade manager still have their queries on the
 * server: each registered service is asked ("query_check_msg") to send the server its query
 * checks, and answers "query_check_responded" once the server replied. A service that has not
 * answered when it is asked next is told "query_check_no_response", so it refreshes its queries.
 */
public class QueryCheckSender extends AbstractActorWithTimers
{

    /** How long a service has to answer a query check. */
    public static final FiniteDuration QUERY_CHECK_RESPONSE_DURATION = Duration.create(30, TimeUnit.SECONDS);

    static final String QUERY_CHECK_MSG = "query_check_msg";
    static final String QUERY_CHECK_RESPONDED = "query_check_responded";
    static final String QUERY_CHECK_NO_RESPONSE = "query_check_no_response";

    private static final Object TIMER_KEY = "query_check_timer";

    /** The registered services, and whether each answered the last check. */
    private final Map<ActorRef, Boolean> services = new HashMap<>();

    @Override
    public void preStart()
    {
        getTimers().startPeriodicTimer(TIMER_KEY, ActorInfo.TIMER_DELTA, QUERY_CHECK_RESPONSE_DURATION);
    }

    @Override
    public void postStop()
    {
        getTimers().cancelAll();
        services.clear();
    }

    @Override
    public Receive createReceive()
    {
        return receiveBuilder()
                .matchEquals(ActorInfo.LISTENER_ADD, m -> services.putIfAbsent(getSender(), Boolean.TRUE))
                .matchEquals(ActorInfo.LISTENER_REMOVE, m -> services.remove(getSender()))
                .matchEquals(ActorInfo.TIMER_DELTA, m -> sendQueryChecks())
                .matchEquals(QUERY_CHECK_RESPONDED, m -> services.replace(getSender(), Boolean.TRUE))
                .matchAny(this::unhandled)
                .build();
    }

    private void sendQueryChecks()
    {
        for (Map.Entry<ActorRef, Boolean> entry : services.entrySet())
        {
            ActorRef service = entry.getKey();
            if (!entry.getValue())
            {
                service.tell(QUERY_CHECK_NO_RESPONSE, getSelf());
            }
            entry.setValue(Boolean.FALSE);
            service.tell(QUERY_CHECK_MSG, getSelf());
        }
    }
}
