package com.rentazo.log.cache;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The types log events are filed under in the log files and the metric log cache.
 */
public final class LogType {

    private LogType() {
    }

    /**
     * One kind of log event: its type (the name stored with the event) and the prefix its lines
     * start with. Several events may share a type, as sent and received order messages do.
     */
    public enum LogEvent {
        NONE("NOT_PROVIDED"),
        LOG("LOG"),
        LOGIN("LOGIN"),
        INFO("INFO"),
        WARN("WARNING"),
        ERROR("ERROR"),
        DEBUG("DEBUG"),
        DEBUG_DUMP("DEBUG_DUMP", "@@Dump@@ "),
        EXCEPTION("EXCEPTION"),
        STACK_TRACE("STACK_TRACE"),
        WINDOW("WINDOW"),
        QA("QA"),
        CUSTOM("CUSTOM"),
        STATISTICS("STATISTICS"),
        CONFIGURATION("CONFIGURATION"),
        CACHE_DB("CACHE_DB"),
        USER_BASED_LOGGING("USER_BASED_LOGGING"),
        OE_SENT("OE_MSG", "oe_sent: "),
        OE_RECEIVE("OE_MSG", "oe_receive: "),
        MESSAGE("MESSAGE", "oe_message: "),
        OE_MSG("OE_MSG"),
        SYMBOL("SYMBOL"),
        SUBSCRIPTION("SUBSCRIPTION"),
        SETTINGS_DATA("SETTINGS_DATA"),
        ALERTS("ALERTS"),
        SYSTEM_INFORMATION("SYSTEM_INFORMATION"),
        SECURITY("SECURITY"),
        EXCHANGES("EXCHANGES"),
        CURRENCY("CURRENCY"),
        FEATURE("FEATURE"),
        LOOK_AND_FEEL("LOOK_AND_FEEL"),
        USER_VERIFICATION("USER_VERIFICATION"),
        TESTING("TESTING");

        private final String type;
        private final String prefix;

        LogEvent(String type) {
            this(type, "");
        }

        LogEvent(String type, String prefix) {
            this.type = type;
            this.prefix = prefix;
        }

        public String getType() {
            return type;
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * @return the event named by the text (its constant name or its type, case ignored);
         *         NONE for null or an unknown text
         */
        public static LogEvent of(String name) {
            if (name != null) {
                for (LogEvent event : values()) {
                    if (event.name().equalsIgnoreCase(name)) {
                        return event;
                    }
                }
                for (LogEvent event : values()) {
                    if (event.type.equalsIgnoreCase(name)) {
                        return event;
                    }
                }
            }
            return NONE;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    private static final Set<String> LOG_TYPES;

    static {
        Set<String> types = new LinkedHashSet<>();
        for (LogEvent event : LogEvent.values()) {
            types.add(event.getType());
        }
        LOG_TYPES = Collections.unmodifiableSet(types);
    }

    /**
     * @return every type, once each, in a fixed order
     */
    public static Set<String> getLogTypes() {
        return LOG_TYPES;
    }
}
