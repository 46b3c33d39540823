package com.rentazo.fa.data.alert.groups;

/**
 * Told when the alert groups change.
 */
public interface AlertGroupListener {
    void groupAdded(String id);

    void groupChanged(String id);

    void groupDeleted(String id);
}
