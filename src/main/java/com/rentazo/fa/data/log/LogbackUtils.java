/*
 * Runtime helpers that inspect and adjust Logback logging behind SLF4J. Level changes go through
 * reflection: a level name is resolved to a public static field of the Logback Level class and
 * passed to the Logback Logger's setLevel. The current logger list is pulled the same way, from
 * the SLF4J binder's factory treated as a Logback LoggerContext. setDefaultLogConfiguration
 * rebuilds the console appender and sets a few logger levels only when no Logback config file is
 * found. getLogFilename walks every logger's appenders to find a file path, and the class reports
 * its own warnings through a lazily created Akka logging adapter.
 */
package com.rentazo.fa.data.log;

import akka.actor.ActorSystem;
import akka.event.Logging;
import akka.event.LoggingAdapter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes", "unchecked", "unused"})
public class LogbackUtils {
    // Fully qualified names looked up with Class.forName, so level and context handling go through
    // reflection.
    public static final String LOGBACK_CLASSIC = "ch.qos.logback.classic";
    public static final String LOGBACK_CLASSIC_LOGGER = "ch.qos.logback.classic.Logger";
    public static final String LOGBACK_CLASSIC_LEVEL = "ch.qos.logback.classic.Level";
    public static final String LOGBACK_CLASSIC_CONTEXT = "ch.qos.logback.classic.LoggerContext";
    // Logger names that setDefaultLogConfiguration gives INFO and DEBUG levels respectively.
    public static final String CLIENT_LOGGER_NAME = "com.rentazo.client.logger.default";
    public static final String STRINGOUT_LOGGER_NAME = "com.rentazo.client.logger.stringOut";

    // Holder class: the JVM initializes it, and so creates an ActorSystem and the adapter, once
    // and only on the first getLogger() call.
    private static class LazyLogger {
        static final LoggingAdapter logger = Logging.getLogger(ActorSystem.create(), LogbackUtils.class);
    }

    public static LoggingAdapter getLogger() {
        return LazyLogger.logger;
    }

    private LogbackUtils() {
    }

    /**
     * Sets log level for the given logger to the given level.
     * @param loggerName name of the logger
     * @param logLevel the log level to be set
     * @return true if the log level was set successfully, false otherwise
     */
    public static boolean setLogLevel(final String loggerName, final String logLevel) {
        // A null level means OFF; names are uppercased with Locale.ROOT, so "debug" becomes
        // "DEBUG" and maps to Level.DEBUG whatever the default locale is.
        String logLevelUpper = logLevel == null ? "OFF" : logLevel.toUpperCase(Locale.ROOT);
        try {
            // An IllegalStateException from the package check is caught below, so a missing
            // Logback gives false rather than an exception.
            Logger loggerObtained = getLogger(loggerName);
            if(loggerObtained == null) {
                getLogger().warning("No logger for the name: {}", loggerName);
                return false;
            }

            // A name that is not a public static field of Level, such as "VERBOSE", yields null
            // here and the method returns false.
            Object logLevelObj = getFieldValue(LOGBACK_CLASSIC_LEVEL, logLevelUpper);
            if(logLevelObj == null) {
                getLogger().warning("No such log level: {}", logLevelUpper);
                return false;
            }

            // The parameter type is taken from the resolved value's class, which is Level,
            // matching Logger.setLevel(Level).
            Class<?>[] paramTypes = {logLevelObj.getClass()};
            Object[] params = {logLevelObj};
            Class<?> clz = Class.forName(LOGBACK_CLASSIC_LOGGER);
            Method method = clz.getMethod("setLevel", paramTypes);
            // If the SLF4J logger is not a Logback Logger, invoke throws IllegalArgumentException
            // and the catch turns it into a false result.
            method.invoke(loggerObtained, params);
            getLogger().debug("Log level set to {} for the logger '{}'", logLevelUpper, loggerName);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            getLogger().warning("Couldn't set log level to {} for the logger '{}'", logLevelUpper, loggerName, e);
        }
        return false;
    }

    public static Package getLogbackPackage() throws IllegalStateException {
        Package logbackPackage = Package.getPackage(LOGBACK_CLASSIC);
        if(logbackPackage == null) {
            throw new IllegalStateException("Logback is not in the classpath!");
        }
        return logbackPackage;
    }

    public static Logger getLogger(final String loggerName) {
        Package logbackPackage = getLogbackPackage();
        if(logbackPackage == null) {
            return null;
        } else {
            String actualLoggerName = loggerName;
            // A null or blank name falls back to Logger.ROOT_LOGGER_NAME, the root logger.
            if(actualLoggerName == null || actualLoggerName.trim().isEmpty()) {
                actualLoggerName = Logger.ROOT_LOGGER_NAME;
            }
            return LoggerFactory.getLogger(actualLoggerName);
        }
    }

    // Reads a public static field by name; any reflection failure, including a missing class or
    // field, is swallowed and reported as null.
    private static Object getFieldValue(String fullClassName, String fieldName) {
        try {
            Class<?> clazz = Class.forName(fullClassName);
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch(ClassNotFoundException | IllegalAccessException | IllegalArgumentException | NoSuchFieldException
                | SecurityException ignored) {
            // return null
        }
        return null;
    }

    // Checks from the most verbose level downward and prints only the first enabled one; Akka's
    // adapter has no trace level, so debug is the lowest reported.
    public static void checkLoggingLevelAkka(final LoggingAdapter log) {
        if(log.isDebugEnabled()) {
            System.out.println("AKKA Log debug enabled");
        } else if(log.isInfoEnabled()) {
            System.out.println("AKKA Log info enabled");
        } else if(log.isWarningEnabled()) {
            System.out.println("AKKA Log warn enabled");
        } else if(log.isErrorEnabled()) {
            System.out.println("AKKA Log error enabled");
        } else {
            System.out.println("AKKA Log disabled");
        }
    }

    public static void checkLoggingLevel(final String loggerName) {
        Logger logger = getLogger(loggerName);
        if(logger == null) {
            return;
        }
        checkLoggingLevel(logger);
    }

    // Same descending check as the Akka variant but starting at trace; a logger at WARN prints
    // "Log warn enabled".
    public static void checkLoggingLevel(final Logger log) {
        if(log.isTraceEnabled()) {
            System.out.println("Log trace enabled");
        } else if(log.isDebugEnabled()) {
            System.out.println("Log debug enabled");
        } else if(log.isInfoEnabled()) {
            System.out.println("Log info enabled");
        } else if(log.isWarnEnabled()) {
            System.out.println("Log warn enabled");
        } else if(log.isErrorEnabled()) {
            System.out.println("Log error enabled");
        } else {
            System.out.println("Log disabled");
        }
    }


    public static Iterable<Logger> getCurrentLoggers() {
        Package logbackPackage = getLogbackPackage();
        if(logbackPackage == null) {
            return null; // logging disabled
        } else {
            try { // NOSONAR
                // Reaches the Logback LoggerContext through the SLF4J static binder's singleton
                // factory, with no compile-time reference to the binder class.
                Class<?> clz = Class.forName("org.slf4j.impl.StaticLoggerBinder");
                Method getSingletonMethod = clz.getMethod("getSingleton");
                Object singleton = getSingletonMethod.invoke(null);
                Method getLoggerFactory = clz.getMethod("getLoggerFactory");
                Object loggerFactory = getLoggerFactory.invoke(singleton);
                Class<?> contextClz = Class.forName(LOGBACK_CLASSIC_CONTEXT);
                Method getLoggerListMethod = contextClz.getMethod("getLoggerList");
                // A factory that is not a LoggerContext makes invoke throw
                // IllegalArgumentException, which ends in the empty list.
                Object obj = getLoggerListMethod.invoke(loggerFactory);
                if(obj instanceof Iterable) {
                    return (Iterable<Logger>)obj;
                }
            } catch(ClassNotFoundException | IllegalArgumentException | NoSuchMethodException | SecurityException
                    | IllegalAccessException | InvocationTargetException e) {
                // Every reflective failure yields an empty list, so callers see no loggers instead
                // of an exception.
                return ImmutableList.<Logger>of();
            }
            return ImmutableList.<Logger>of();
        }
    }

    // Builds log4j-style properties: root at error to a stdout console appender with the same
    // timestamped pattern used for Logback below, com.rentazo at WARN, and two client loggers at
    // INFO and DEBUG; the set is printed before it is returned.
    private static Properties getOldLog4jConfig() {
        Properties props = new Properties();
        props.put("log4j.rootLogger", "error, stdout");
        props.put("log4j.logger.com.rentazo.client.log4j", "INFO");
        // log4j stuff
        props.put("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
        props.put("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
        props.put("log4j.appender.stdout.layout.ConversionPattern", "[%d{HH:mm:ss::SSS}] %C{1}.%M: %m%n");
        props.put("log4j.logger.com.rentazo", "WARN");
        props.put("log4j.logger.com.rentazo.client.stringOut", "DEBUG");
        System.out.println(props.toString());
        return props;
    }

    public static void setDefaultLogConfiguration() {
        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger("ROOT");
        // Only an appender attached to the root under the name "console" is reconfigured.
        ConsoleAppender<ILoggingEvent> consoleAppender = (ConsoleAppender<ILoggingEvent>)rootLogger.getAppender("console");
        // Programmatic setup runs only when that appender exists and no config file is found;
        // otherwise the file or command-line configuration is left alone.
        boolean configureProgrammatically = consoleAppender != null && !hasConfigFile();
        if(configureProgrammatically) {
            LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();

            // stop the appender before swapping its layout
            consoleAppender.stop();

            // The layout needs the context and must be started before it can format events; the
            // appender is restarted only after the new layout is attached.
            PatternLayout pl = new PatternLayout();
            pl.setPattern("[%d{HH:mm:ss::SSS}] %C{1}.%M: %m%n");
            pl.setContext(lc);
            pl.start();
            consoleAppender.setLayout(pl);
            consoleAppender.setContext(lc);
            consoleAppender.start();

            // Root drops to ERROR, while the two named loggers, and any descendants without their
            // own level, keep INFO and DEBUG through Logback level inheritance.
            rootLogger.setLevel(Level.ERROR);
            ch.qos.logback.classic.Logger clientLogger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(CLIENT_LOGGER_NAME);
            clientLogger.setLevel(Level.INFO);
            ch.qos.logback.classic.Logger stringOutLogger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(STRINGOUT_LOGGER_NAME);
            stringOutLogger.setLevel(Level.DEBUG);
            clientLogger.info("Logging configured programmatically to output errors to console");
        } else {
            rootLogger.info("Logging configured from command-line args");
        }
    }

    public static boolean hasConfigFile() {
        // findConfigFile never returns null, so the result depends only on whether that path
        // exists; a relative path is resolved against the working directory.
        File file = findConfigFile();
        if(file == null) {
            return false;
        } else {
            return file.exists();
        }
    }

    public static File findConfigFile() {
        // The logback.configurationFile system property wins; without it the plain name
        // logback.xml is used.
        String configFileName = System.getProperty("logback.configurationFile");
        if(configFileName == null) {
            configFileName = "logback.xml";
        }
        return new File(configFileName);
    }

    public static Optional<String> getLogFilename() {
        // Returns the first non-empty path of any FileAppender, scanning loggers in context order
        // and each logger's appenders in turn; empty when none has a file.
        Iterable<Logger> loggers = getCurrentLoggers();
        for(Logger logger : loggers) {
            if(logger instanceof ch.qos.logback.classic.Logger) {
                ch.qos.logback.classic.Logger cLogger = (ch.qos.logback.classic.Logger)logger;
                Iterator<Appender<ILoggingEvent>> appenders = cLogger.iteratorForAppenders();
                while(appenders.hasNext()) {
                    Appender<ILoggingEvent> appender = appenders.next();
                    if(appender instanceof FileAppender) {
                        String file = ((FileAppender<ILoggingEvent>)appender).getFile();
                        if(!Strings.isNullOrEmpty(file)) {
                            return Optional.of(file);
                        }
                    }
                }
            }
        }
        return Optional.<String>empty();
    }

    // Entry point that only applies the default configuration.
    public static void main(final String[] args) {

        setDefaultLogConfiguration();

    }

    public static void turnOff() {

        // Only the root becomes OFF; loggers with an explicit level, such as those set by
        // setDefaultLogConfiguration, keep their own.
        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        if (rootLogger != null)
            rootLogger.setLevel(Level.OFF);
    }
}
