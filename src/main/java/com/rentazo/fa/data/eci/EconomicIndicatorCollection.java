package com.rentazo.fa.data.eci;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;

import java.util.Map;
import java.util.TreeMap;

/**
 * The economic indicators of one user: asks the economic indicator service for all of them after
 * each (re)connect, and keeps the latest value of each indicator's fields as
 * {@link EconomicIndicatorReader} reads them.
 */
public class EconomicIndicatorCollection implements Subscriber {

    public static final String userDataKey = "EconomicIndicatorCollection";

    /** the economic indicator service */
    private static final short ECONOMIC_INDICATOR_SERVICE = 29;
    /** asks for every indicator's values */
    private static final short GET_ECI_REFRESH = 3000;
    private static final int[] SERVICE_TYPES = { ECONOMIC_INDICATOR_SERVICE };

    private transient DataSource userData;
    private final Map<String, EconomicIndicator> indicators = new TreeMap<String, EconomicIndicator>();

    public EconomicIndicatorCollection() {
    }

    /**
     * @return the symbols of the indicators known, in order
     */
    public synchronized String[] getEconomicIndicatorNames() {
        return indicators.keySet().toArray(new String[indicators.size()]);
    }

    /**
     * @return the indicator, null when it isn't known
     */
    public synchronized EconomicIndicator getEconomicIndicator(String name) {
        return indicators.get(name);
    }

    /**
     * Keeps a value of an indicator's field.
     */
    synchronized void setFieldValue(String indicatorName, String fieldName, Object value) {
        EconomicIndicator indicator = indicators.get(indicatorName);
        if (indicator == null) {
            indicator = new EconomicIndicator(indicatorName);
            indicators.put(indicatorName, indicator);
        }
        indicator.setFieldValue(fieldName, value);
    }

    /**
     * Asks the service for every indicator's values.
     */
    @Override
    public void renewSubscriptions(int serviceType) {
        final NServerConnection connection = userData == null ? null : userData.getCurrentServerConnection();
        if (connection != null) {
            connection.send(ECONOMIC_INDICATOR_SERVICE, GET_ECI_REFRESH, NServerConnection.getNewRequestID(), new byte[0], true);
        }
    }

    @Override
    public synchronized void cleanup() {
        indicators.clear();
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
        return serviceType == ECONOMIC_INDICATOR_SERVICE;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICE_TYPES;
    }
}
