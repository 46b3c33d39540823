package com.rentazo.fa.data.tm.debug.log;

import akka.actor.ActorRef;
import akka.actor.UntypedAbstractActor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Holds the events of one log, read once, for repeated queries. "parse.log.cmd" reads the log (or
 * reuses what was read) and sends the listener the progress and all the events; a
 * {@link ReadLogEvents} for the same log is answered to its sender with the events its filters
 * keep.
 */
public class LogEventDB extends UntypedAbstractActor {

    public static final String PARSE_LOG_CMD = "parse.log.cmd";

    private final Path logPath;
    private final ActorRef listener;
    private StringLogEvents logEvents = null;

    public LogEventDB(Path logPath, ActorRef listener) {
        this.logPath = Objects.requireNonNull(logPath);
        this.listener = listener;
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (PARSE_LOG_CMD.equals(message)) {
            listener.tell(load(listener), getSelf());
        } else if (message instanceof ReadLogEvents) {
            ReadLogEvents readLogEvents = (ReadLogEvents) message;
            StringLogEvents events = load(getSender());
            StringLogEvents filtered = new StringLogEvents(events.stream()
                    .filter(readLogEvents.getPredicate())
                    .collect(Collectors.toList()));
            getSender().tell(filtered, getSelf());
        } else {
            unhandled(message);
        }
    }

    /**
     * @param progressRef told of the progress when the log is read now
     */
    private StringLogEvents load(ActorRef progressRef) {
        if (logEvents == null) {
            try {
                logEvents = new LogEventReader(logPath, StringLogEvent.TRUE,
                        progress -> progressRef.tell(progress, getSelf())).read();
            } catch (IOException e) {
                progressRef.tell(new LogEventReader.LogEventProgress(100, "Failed to read " + logPath + ": " + e.getMessage()), getSelf());
                return StringLogEvents.empty();
            }
        }
        return logEvents;
    }
}
