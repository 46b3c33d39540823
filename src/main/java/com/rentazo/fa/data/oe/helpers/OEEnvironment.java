package com.rentazo.fa.data.oe.helpers;

/**
 * The order server environments a user can log in to: the production servers, and the test
 * servers that simulate executions. The startup settings of an environment's servers are keyed
 * with its property key as prefix.
 */
public enum OEEnvironment {
    PRODUCTION("Production", "", 1),
    TEST("Simulated Trading", "Test", 0);

    private final String label;
    private final String propertyKey;
    private final int numOfBackups;

    OEEnvironment(String label, String propertyKey, int numOfBackups) {
        this.label = label;
        this.propertyKey = propertyKey;
        this.numOfBackups = numOfBackups;
    }

    /** @return the name shown for the environment */
    public String getLabel() {
        return label;
    }

    /** @return the prefix of the environment's startup setting keys */
    public String getPropertyKey() {
        return propertyKey;
    }

    /** @return how many backup servers the environment has unless the startup settings say */
    public int getNumOfBackups() {
        return numOfBackups;
    }

    /** @return the environment of this label or constant name, ignoring case; PRODUCTION for any other */
    public static OEEnvironment getOEEnvironment(String label) {
        for (OEEnvironment environment : values()) {
            if (environment.label.equalsIgnoreCase(label) || environment.name().equalsIgnoreCase(label)) {
                return environment;
            }
        }
        return PRODUCTION;
    }

    @Override
    public String toString() {
        return label;
    }
}
