/*
 * Actor that loads a whole log for a LogEventPanel. On a ReadLogEvents message it creates a
 * LogEventDB child for that log path, passing itself as the listener, and sends it
 * "parse.log.cmd". Progress and StringLogEvents replies are forwarded to the panel through
 * InvokeSwing.now. Only the event count of the final result is passed on, as a "Finished."
 * completion. Other message types are ignored without calling unhandled.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.log.LogEventDB;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.view.InvokeSwing;

class LogEventLoadListener extends UntypedAbstractActor {
    private final LogEventPanel logEventPanel;
    /**
     * Holds ActorRef.noSender until the first ReadLogEvents creates the database child.
     */
    private ActorRef logEventDBRef = ActorRef.noSender();

    LogEventLoadListener(LogEventPanel logEventPanel) {
        this.logEventPanel = logEventPanel;
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        LogPanel.onReceivePrintln(2, message);
        if (message instanceof StringLogEvents) {
            logEvents((StringLogEvents) message);
        } else if (message instanceof LogEventReader.LogEventProgress) {
            logEventProgress((LogEventReader.LogEventProgress) message);
        } else if (message instanceof ReadLogEvents) {
            readLogEvents((ReadLogEvents) message);
        }
    }

    private void readLogEvents(ReadLogEvents readLogEvents) {
        // PathId supplies a unique child name, so each load request gets its own LogEventDB
        // instance.
        logEventDBRef = getContext().actorOf(Props.create(LogEventDB.class, readLogEvents.getLogPath(), getSelf()), PathId.fromClass(LogEventDB.class).toAkkaUniqueId());
        logEventDBRef.tell("parse.log.cmd", getSelf());
    }

    private void logEvents(StringLogEvents logEvents) {
        InvokeSwing.now(() -> logEventPanel.setLogEventsComplete(new StringLogEvents.LogEventsComplete(logEvents.size(), "Finished.")));
    }

    private void logEventProgress(LogEventReader.LogEventProgress logEventProgress) {
        InvokeSwing.now(() -> logEventPanel.setProgress(logEventProgress));
    }
}
