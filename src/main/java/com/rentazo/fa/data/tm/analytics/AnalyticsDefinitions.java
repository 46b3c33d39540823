package com.rentazo.fa.data.tm.analytics;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.DebugId;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gets the analytics field definitions from the analytics service for its listeners. A listener
 * joins with LISTENER_ADD and is sent the definitions as {@link AnalyticFieldDefinitions}, at once
 * when they are known, else when the service sends them; every later set goes to all listeners.
 * TIMEOUT (a listener waited too long) asks the service again; LISTENER_REMOVE drops the sender.
 */
public class AnalyticsDefinitions extends UntypedAbstractActor {

    private final DebugId debug = DebugId.fromClass(AnalyticsDefinitions.class).setTag(AnalyticsDispatcher.DEBUG_TAG).toDebugId();
    private final Set<ActorRef> listeners = new LinkedHashSet<>();
    private final AnalyticsListener definitionsListener;
    private AnalyticFieldDefinitions definitions = AnalyticFieldDefinitions.EMPTY;

    public AnalyticsDefinitions() {
        final ActorRef self = getSelf();
        this.definitionsListener = new AnalyticsListener() {
            @Override
            public void analyticsDataReceived(Object data) {
                // values are the bridge's business
            }

            @Override
            public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
                self.tell(AnalyticFieldDefinitions.of(fields.values()), ActorRef.noSender());
            }
        };
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof AnalyticFieldDefinitions) {
            definitionsReceived((AnalyticFieldDefinitions) message);
        } else if (ActorInfo.LISTENER_ADD.equals(message)) {
            listeners.add(getSender());
            if (definitions.isEmpty()) {
                requestDefinitions();
            } else {
                getSender().tell(definitions, getSelf());
            }
        } else if (ActorInfo.LISTENER_REMOVE.equals(message)) {
            listeners.remove(getSender());
        } else if (ActorInfo.TIMEOUT.equals(message)) {
            requestDefinitions();
        } else {
            unhandled(message);
        }
    }

    private void definitionsReceived(AnalyticFieldDefinitions fieldDefinitions) {
        if (fieldDefinitions.isEmpty()) {
            return;
        }
        definitions = fieldDefinitions;
        for (ActorRef listener : listeners) {
            listener.tell(definitions, getSelf());
        }
    }

    /**
     * The service answers at once when it knows the definitions, else when the server sent them.
     */
    private void requestDefinitions() {
        Map<Integer, AnalyticsField> fields = AnalyticsFactory.getInstance().getFieldDefinitions(definitionsListener);
        if (fields == null) {
            debug.warn("Analytics are disabled; no field definitions.");
        }
    }

    /**
     * @return the definitions actor, a child of the given actor
     */
    public static ActorRef create(AbstractActor.ActorContext context) {
        return context.actorOf(Props.create(AnalyticsDefinitions.class),
                PathId.fromClass(AnalyticsDefinitions.class).toAkkaId());
    }

    /**
     * The analytics field definitions, in field id order.
     */
    public static final class AnalyticFieldDefinitions extends ForwardingList<AnalyticsField> {

        static final AnalyticFieldDefinitions EMPTY = new AnalyticFieldDefinitions(ImmutableList.of());

        private final List<AnalyticsField> fields;

        private AnalyticFieldDefinitions(Collection<AnalyticsField> fields) {
            this.fields = ImmutableList.sortedCopyOf(Comparator.comparingInt(AnalyticsField::getId), fields);
        }

        public static AnalyticFieldDefinitions of(Collection<AnalyticsField> fields) {
            return new AnalyticFieldDefinitions(fields);
        }

        @Override
        protected List<AnalyticsField> delegate() {
            return fields;
        }
    }
}
