package com.rentazo.fa.view.alert.actor;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.routing.DefaultResizer;
import akka.routing.RoundRobinPool;

import com.rentazo.fa.data.oe.OEMessage;

public class AlertDataMessageRouter extends UntypedAbstractActor {

    private final static int MIN_WORKERS = 2;
    private final ActorRef router;

    /**
     * Each message is handed to one worker in a pool. The pool starts at MIN_WORKERS, and its
     * resizer may grow it up to one worker per available processor, but never below MIN_WORKERS.
     */
    public AlertDataMessageRouter() {

        int maxWorkers = Math.max(MIN_WORKERS, Runtime.getRuntime().availableProcessors());
        final Props workerProps = Props.create(AlertDataActor.class);
        router = getContext()
        		.actorOf(new RoundRobinPool(MIN_WORKERS).withResizer(new DefaultResizer(MIN_WORKERS, maxWorkers))
                .props(workerProps), AlertDataMessageRouter.class.getSimpleName());
    }

    @Override
    public void onReceive(Object message) throws Exception {
        // Other message types are dropped silently. Because workers run concurrently, messages may
        // finish in a different order than they arrived.
        if (message instanceof OEMessage) {
            router.tell(message, getSelf());
        }
    }
}
