package com.rentazo.fa.data;

/**
 * A collection that subscribes data from the server connections for one user. UserDataImpl
 * creates each class named in the ConnectionFeaturesBundle, hands it the user data and adds it to
 * the server connections, which ask it to renew its subscriptions for the service types it
 * supports after a (re)connect.
 */
public interface Subscriber
{
    /**
     * Subscribes again everything this subscriber holds for the given service type.
     */
    void renewSubscriptions(int serviceType);

    void cleanup();

    /**
     * The key under which the user data keeps this subscriber.
     */
    Object getUserDataKey();

    void setUserData(DataSource userData);

    boolean serviceTypeSupported(int serviceType);

    int[] getServiceTypesSupported();
}
