/*
 * Holds one banner message stamped with the local time at construction. The first constructor ties
 * the message to a target id and an account number. The second has no target and uses the default
 * account. It also holds an insertion-ordered map of other events keyed by Long and sets the flag
 * that reports the map is present.
 */
package com.rentazo.fa.view.tm.tasks;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;

public class AddTaskBannerEvent extends TaskBannerEvent {

    final String message;
    final LocalDateTime time = LocalDateTime.now();
    /**
     * Account number given by the map-holding constructor, which has no single target or account.
     */
    final static int DEFAULT_ACCOUNT = -1;
    final int accountNumber;

    /**
     * Set true only by the map-holding constructor; with the other constructor overhaulEvents
     * stays null.
     */
    boolean isOverhaulEvents = false;
    LinkedHashMap<Long, AddTaskBannerEvent> overhaulEvents;

    AddTaskBannerEvent(Object source,
                       String  addTaskString,
                       Long    targetId,
                       int     account) {
        super(source, targetId);
        message = addTaskString;
        accountNumber = account;
    }

    public AddTaskBannerEvent(Object source, String message, LinkedHashMap<Long, AddTaskBannerEvent> orderedEvents) {
        super(source, null);
        this.message = message;
        accountNumber = DEFAULT_ACCOUNT;
        isOverhaulEvents=true;
        overhaulEvents=orderedEvents;
    }

    public String getMessage() {
        return message;
    }

    public LocalDateTime getDateTime() {
        return time;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // LocalTime drops zero seconds when printed, so 14:03:27.512 prints as [14:03:27] but
        // 14:03:00.4 prints as [14:03].
        builder.append('[').append(time.toLocalTime().truncatedTo(ChronoUnit.SECONDS).toString()).append(']');
        builder.append(' ');
        builder.append(message);
        return builder.toString();
    }

    public int getAccountNumber() {
        return accountNumber;
    }
    public LinkedHashMap<Long, AddTaskBannerEvent> getOverhaulEvents() {
        return overhaulEvents;
    }

    public boolean isOverhaulEvents() {
        return isOverhaulEvents;
    }
}
