package com.rentazo.fa.data.router;

import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.util.StringOut;

/**
 * Subscribes, at the router, the LME calendar symbol (RM_SUB_LME_CALENDER_SYMBOL), which tells
 * the days the LME does not trade; the {@link RouterReader} gives them to the user's LME calendar.
 * Only users with the LME subscribe it, again each time the router service comes up. Registered
 * with the user data under "RouterSubscriber".
 */
public class RouterSubscriber implements Subscriber {

    public static final String userDataKey = "RouterSubscriber";

    static final short ST_ROUTER = 11;
    static final short RM_SUB_LME_CALENDER_SYMBOL = 2276;

    private static final int[] SERVICES_SUPPORTED = { ST_ROUTER };

    private DataSource userData;

    /**
     * Subscribes the LME calendar symbol, when the user has the LME.
     */
    public void subscribeLMECalendarSymbol() {
        final NServerConnection connection = userData == null ? null : userData.getCurrentServerConnection();
        if (connection == null || !LMEMetalsUtil.isFeatureSupported()) {
            return;
        }
        final byte[] data = new byte[0];
        final int requestID = NServerConnection.getNewRequestID();
        final PendingRequest pendingRequest = new PendingRequest(requestID, ST_ROUTER, RM_SUB_LME_CALENDER_SYMBOL, data, false, null);
        connection.send(ST_ROUTER, RM_SUB_LME_CALENDER_SYMBOL, pendingRequest, data, true);
        StringOut.println("Subscribed the LME calendar, requestID:" + requestID);
    }

    @Override
    public void renewSubscriptions(int serviceType) {
        if (serviceTypeSupported(serviceType)) {
            subscribeLMECalendarSymbol();
        }
    }

    @Override
    public void cleanup() {
        userData = null;
    }

    @Override
    public Object getUserDataKey() {
        return userDataKey;
    }

    @Override
    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        return serviceType == ST_ROUTER;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICES_SUPPORTED.clone();
    }
}
