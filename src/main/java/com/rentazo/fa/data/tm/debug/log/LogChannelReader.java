package com.rentazo.fa.data.tm.debug.log;

import akka.actor.ActorRef;
import akka.actor.UntypedAbstractActor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Reads one log for the actor that sends it a {@link ReadLogEvents}: it sends back the progress of
 * the read ({@link LogEventReader.LogEventProgress}), then the events the request's filters keep
 * ({@link StringLogEvents}), then "DONE_LOADING_DATA", and stops. A log that cannot be read gives
 * no events.
 */
public class LogChannelReader extends UntypedAbstractActor {

    public static final String DONE_LOADING_DATA = "DONE_LOADING_DATA";

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof ReadLogEvents) {
            readLogEvents((ReadLogEvents) message, getSender());
            getContext().stop(getSelf());
        } else {
            unhandled(message);
        }
    }

    private void readLogEvents(ReadLogEvents readLogEvents, ActorRef requester) {
        StringLogEvents logEvents = StringLogEvents.empty();
        File file = getFileFromPath(readLogEvents.getLogPath());
        if (file == null || !file.isFile()) {
            requester.tell(new LogEventReader.LogEventProgress(100, "No log file: " + readLogEvents.getLogPath()), getSelf());
        } else {
            try {
                logEvents = new LogEventReader(file.toPath(), readLogEvents.getPredicate(),
                        progress -> requester.tell(progress, getSelf())).read();
            } catch (IOException e) {
                requester.tell(new LogEventReader.LogEventProgress(100, "Failed to read " + file + ": " + e.getMessage()), getSelf());
            }
        }
        requester.tell(logEvents, getSelf());
        requester.tell(DONE_LOADING_DATA, getSelf());
    }

    /**
     * @return the file of the path, or null for no path or an empty one
     */
    public static File getFileFromPath(Path path) {
        if (path == null || path.toString().isEmpty()) {
            return null;
        }
        return path.toFile();
    }
}
