/*
 * Callbacks through which monitor rows are added, replaced, removed or cleared.
 */
package com.rentazo.fa.view.tm.monitor;

public interface MonitorDataListener {
    void addData( MonitorData data);
    void updateData(MonitorData oldData, MonitorData newData);

    void removeData( MonitorData data);

    void clearData();
}
