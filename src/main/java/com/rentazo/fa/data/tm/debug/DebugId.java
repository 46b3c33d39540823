package com.rentazo.fa.data.tm.debug;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The name an object of the trade manager writes its log lines under: its class, the attributes
 * that tell its instances apart, and an optional tag, as in "[ChannelListener D 3fa2c1 #channel]".
 * It writes info, warnings, errors and exceptions to the program log, and to the console too when
 * the console sink is added, and times the spans between a bench start and stop.
 */
public final class DebugId {

    /** Where the lines go besides the program log. */
    public enum DebugSink {
        CONSOLE
    }

    private final String id;
    private final Set<DebugSink> sinks = EnumSet.noneOf(DebugSink.class);
    private volatile long benchStartNanos = -1;

    private DebugId(String id) {
        this.id = id;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return a builder of the id of the object, named by its class
     */
    public static Builder fromClass(Object object) {
        return builder().setPrefixObject(object);
    }

    /**
     * @return a builder of the id of the class
     */
    public static Builder fromClass(Class<?> type) {
        return builder().setPrefix(type.getSimpleName());
    }

    /**
     * @return the identity hash of the object in hexadecimal, to tell instances apart
     */
    public static String systemHashCode(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }

    public String id() {
        return id;
    }

    public void addDebugSink(DebugSink sink) {
        sinks.add(sink);
    }

    public void info(String message) {
        write("Info", message);
    }

    public void warn(String message) {
        write("Warn", message);
    }

    public void error(String message) {
        write("Errr", message);
    }

    public void infoFormat(String format, Object... args) {
        info(String.format(format, args));
    }

    public void warnFormat(String format, Object... args) {
        warn(String.format(format, args));
    }

    public void errorFormat(String format, Object... args) {
        error(String.format(format, args));
    }

    public void exception(Throwable throwable) {
        exception(String.valueOf(throwable.getMessage()), throwable);
    }

    public void exception(String message, Throwable throwable) {
        error(message + " -- " + throwable);
        StringOut.printException(throwable);
        if (sinks.contains(DebugSink.CONSOLE)) {
            throwable.printStackTrace(System.out);
        }
    }

    /**
     * Logs an event the actor took part in, with the actor.
     */
    public void event(String event, Object detail, ActorRef actorRef) {
        info(event + ": " + detail + " " + actorRef);
    }

    /**
     * Logs a message the actor does not handle, with its sender.
     */
    public void unhandled(Object message, ActorRef sender) {
        warn("Unhandled message " + message + " from " + sender);
    }

    public void start() {
        info("start");
    }

    public void start(ActorRef self) {
        info("start " + path(self));
    }

    /**
     * A typed actor's own reference can still be unknown while it starts.
     */
    public void start(ActorRef self, Supplier<String> name) {
        info("start " + name.get() + " " + path(self));
    }

    public void stop() {
        info("stop");
    }

    public void stop(ActorRef self) {
        info("stop " + path(self));
    }

    public void stop(ActorRef self, Supplier<String> name) {
        info("stop " + name.get() + " " + path(self));
    }

    private static Object path(ActorRef self) {
        return self == null ? "" : self.path();
    }

    /**
     * Starts timing.
     */
    public void benchStart() {
        benchStartNanos = System.nanoTime();
        info("bench start");
    }

    /**
     * Logs the time since the bench started, and starts no new span.
     *
     * @return the text logged
     */
    public String benchStop() {
        String report = benchStartNanos < 0
                ? "bench stop without start"
                : "bench " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - benchStartNanos) + " ms";
        benchStartNanos = -1;
        info(report);
        return report;
    }

    /**
     * Starts timing and tells the requester that this actor started.
     */
    public void benchStartWithReply(ActorRef requester, ActorRef self) {
        benchStart();
        if (requester != null) {
            requester.tell(id + " bench start", self);
        }
    }

    /**
     * Logs the time since the bench started and tells it the requester.
     */
    public void benchStopWithReply(ActorRef requester, ActorRef self) {
        String report = benchStop();
        if (requester != null) {
            requester.tell(id + " " + report, self);
        }
    }

    private void write(String level, String message) {
        String line = level + ": " + id + " " + message;
        StringOut.println(line);
        if (sinks.contains(DebugSink.CONSOLE)) {
            System.out.println(line);
        }
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Collects the parts of an id.
     */
    public static final class Builder {
        private String prefix = "";
        private String path;
        private String tag;
        private final List<String> attributes = new ArrayList<>();

        private Builder() {
        }

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        /**
         * Names the id by the object's class.
         */
        public Builder setPrefixObject(Object object) {
            this.prefix = object.getClass().getSimpleName();
            return this;
        }

        /**
         * Adds the path of the actor to the id.
         */
        public Builder setPath(ActorContext context) {
            this.path = context.self().path().name();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder showAttribute(Object attribute) {
            attributes.add(String.valueOf(attribute));
            return this;
        }

        public Builder showHashCode(Object object) {
            attributes.add(systemHashCode(object));
            return this;
        }

        /**
         * Adds the symbol key's text to the id.
         */
        public Builder addSymbolAttribute(Object symbolKey) {
            return showAttribute(symbolKey);
        }

        public DebugId toDebugId() {
            ImmutableList.Builder<String> parts = ImmutableList.builder();
            parts.add(prefix);
            if (path != null) {
                parts.add(path);
            }
            parts.addAll(attributes);
            if (tag != null) {
                parts.add("#" + tag);
            }
            return new DebugId("[" + Joiner.on(' ').join(parts.build()) + "]");
        }
    }
}
