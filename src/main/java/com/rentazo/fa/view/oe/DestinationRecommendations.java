/*
 * Holds one set of destination recommendations: a list of OEMessage entries and a list of property
 * sets, plus an optional expiry. Both lists are copy-on-write, so callers can iterate the live
 * lists returned by the getters while other threads add to them or clear them. setExpiresInMsec
 * starts the clock, and isExpired compares the current time against it.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

// this class is used to hold/support destination recommendations
public class DestinationRecommendations {

    /**
     * Last requested lifetime; expiresTimestamp is the absolute wall-clock deadline, with 0
     * meaning none.
     */
    int expiresInMsec = 0;
    long expiresTimestamp = 0;

    CopyOnWriteArrayList<OEMessage> oeMessageList = new CopyOnWriteArrayList<OEMessage>();
    CopyOnWriteArrayList<Properties> propertiesList = new CopyOnWriteArrayList<Properties>();

    public void clear() {
        clearOEMessageList();
        clearPropertiesList();
    }

    public void clearOEMessageList() {
        this.oeMessageList.clear();
    }

    public CopyOnWriteArrayList<OEMessage> getOEMessageList() {
        return oeMessageList;
    }

    public void addOEMessage(OEMessage oeMessage) {
        this.oeMessageList.add(oeMessage);
    }

    public void clearPropertiesList() {
        this.propertiesList.clear();
    }

    public CopyOnWriteArrayList<Properties> getOePropertiesList() {
        return propertiesList;
    }

    public void addProperties(Properties properties) {
        this.propertiesList.add(properties);
    }

    /**
     * Zero or less disables expiry. Otherwise the deadline is now plus the value, so 5000 set at
     * time T expires once the clock passes T+5000.
     */
    public void setExpiresInMsec(int expiresInMsec) {
        this.expiresInMsec = expiresInMsec;
        if (expiresInMsec <= 0) {
            this.expiresTimestamp = 0;
        } else {
           long now = System.currentTimeMillis();
           this.expiresTimestamp = now + expiresInMsec;
        }
   }

    public int getExpiresInMsec() {
        return this.expiresInMsec;
    }

    /**
     * Never expired when no deadline is set, and the deadline instant itself still counts as not
     * expired.
     */
    public boolean isExpired() {
        if (expiresTimestamp == 0) {
            return false;
        }

        long now = System.currentTimeMillis();

        return (expiresTimestamp < now);
    }
}
