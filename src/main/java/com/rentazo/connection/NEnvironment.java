package com.rentazo.connection;

import java.util.Properties;

/**
 * Makes the settings of a properties file (startup.properties, mail.properties) part of the
 * environment the program reads its switches from: each entry becomes a system property, unless
 * the command line already set that property, which then wins.
 */
public class NEnvironment {

    public static void setEnvironmentProperties(Properties properties) {
        if (properties == null) {
            return;
        }
        for (String name : properties.stringPropertyNames()) {
            if (System.getProperty(name) == null) {
                System.setProperty(name, properties.getProperty(name));
            }
        }
    }
}
