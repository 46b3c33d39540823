package com.rentazo.fa.data.tm.account;

import com.rentazo.fa.data.tm.service.TypedOEMessageHandler;

/**
 * A typed actor that tells its listeners about the connection to the order entry server: its
 * name, the user, the current service and whether it is authenticated. A listener added is sent
 * what is known so far.
 */
public interface AuthenticationDataProvider extends TypedOEMessageHandler
{

    void addListener(AuthenticationMessageListener listener);

    void removeListener(AuthenticationMessageListener listener);
}
