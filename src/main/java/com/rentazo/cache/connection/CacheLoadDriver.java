/*
 * Loads a JDBC driver class by name so that it can be used for later connections, logging success
 * or the reason for failure. Errors are only logged, so the caller gets no signal that loading
 * failed.
 */
package com.rentazo.cache.connection;

import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.util.StringOut;

final class CacheLoadDriver {

    private CacheLoadDriver() {
        // Throwing here also blocks instantiation through reflection, keeping the class
        // static-only.
        throw new AssertionError();
    }

    /**
     * Load the Cache JDBC driver using Class.forName()
     *
     * @param driver - driver to be loaded
     */
    protected static void loadDriver(String driver) {
        try {
            // Class.forName runs the driver's static initializer, which is where JDBC drivers
            // register themselves with DriverManager.
            Class.forName(driver).newInstance();
            StringOut.println("CACHE_DB","The driver " + driver + " was loaded correctly.");
        } catch (ClassNotFoundException cnfe) {
            StringOut.println("CACHE_DB","Unable to load the JDBC driver " + driver);
            NStringOutDelegate.NStringOut.printException(cnfe);
        } catch (InstantiationException ie) {
            StringOut.println("CACHE_DB","Unable to instantiate the JDBC driver " + driver);
            NStringOutDelegate.NStringOut.printException(ie);
        } catch (IllegalAccessException iae) {
            StringOut.println("CACHE_DB","Not allowed to access the JDBC driver " + driver);
            NStringOutDelegate.NStringOut.printException(iae);
        } catch (Exception e) {
            // Catches any other failure from the initializer or constructor, which is then logged
            // without a message line.
            NStringOutDelegate.NStringOut.printException(e);
        }
    }
}
